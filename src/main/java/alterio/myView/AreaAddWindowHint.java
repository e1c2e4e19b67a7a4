/*
 * Two-button confirmation dialog that calls exactly one listener method when a button closes it:
 * confirm passes strMsg back and cancel calls cancelListener. setCancelable(false) leaves those
 * buttons as the only way out. With blOnlyConfirm true, cancel is removed and confirm becomes the
 * only path.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * Confirm dialog: title, message, confirm and cancel. Confirm calls refreshListener with the
 * message, cancel calls cancelListener; both close the dialog. blOnlyConfirm hides cancel.
 */
public class AreaAddWindowHint extends Dialog implements View.OnClickListener {
    public String title;
    public String strMsg;
    public PeriodListener listener;
    public boolean blOnlyConfirm;

    public AreaAddWindowHint(Context context, int theme, String title, PeriodListener listener, String strMsg, boolean blOnlyConfirm) {
        super(context, theme);
        this.title = title;
        this.listener = listener;
        this.strMsg = strMsg;
        this.blOnlyConfirm = blOnlyConfirm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_area_hint);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(strMsg);
        Button confirmBtn = findViewById(R.id.confirm_btn);
        Button cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setVisibility(blOnlyConfirm ? View.GONE : View.VISIBLE);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Back and outside touches are ignored, so every close goes through onClick and reaches
        // the listener.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so one must be supplied in the constructor;
        // the dialog is already dismissed when it runs.
        dismiss();
        if (v.getId() == R.id.confirm_btn) {
            listener.refreshListener(strMsg);
        } else {
            listener.cancelListener();
        }
    }

    public interface PeriodListener {
        void refreshListener(String strContent);

        void cancelListener();
    }
}
