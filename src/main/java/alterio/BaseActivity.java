/*
 * Shared base for every screen. It applies the app's chosen language before creation and provides
 * a main-thread handler, one lazily created loading dialog, short toasts and a two-button confirm
 * dialog. The loading dialog is dismissed on destroy if it is still showing.
 */
package alterio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.demo.R;

import alterio.myView.AreaAddWindowHint;
import alterio.myView.LoadingDialog;

/**
 * Base of every screen: context, main-thread handler, loading dialog, toasts and the two-button
 * confirm dialog.
 */
public class BaseActivity extends AppCompatActivity {
    public Context mContext;
    /**
     * Bound to the main looper, so code posted from background callbacks runs on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;

    // 应用内选择的语言
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before anything loads resources, so every string uses the
        // saved locale.
        super.attachBaseContext(ObreDex.utils.LocaleUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public LoadingDialog getLoadingDialog() {
        // Created on first use and then reused for the life of the activity.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this, R.style.dialog_style);
        return loadingDialog;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    //显示"连接中…"
    public void showConnectingText(String text) {
        getLoadingDialog().showAndMsg(text);
    }

    /**
     * Confirm dialog: the confirm button (confirmText) calls refreshListener, the cancel button
     * (cancelText) calls cancelListener.
     */
    public void showPeriodDialog(String msg, AreaAddWindowHint.PeriodListener listener, boolean flag,
                                 String cancelText, String confirmText) {
        AreaAddWindowHint dialog = new AreaAddWindowHint(this, R.style.ASlideDialog,
                getString(R.string.xitongtishi), listener, msg, flag);
        // show() runs the dialog's onCreate the first time, so the buttons are looked up and
        // relabelled afterwards.
        dialog.show();
        ((TextView) dialog.findViewById(R.id.confirm_btn)).setText(confirmText);
        ((TextView) dialog.findViewById(R.id.cancel_btn)).setText(cancelText);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog's window does not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    }
}
