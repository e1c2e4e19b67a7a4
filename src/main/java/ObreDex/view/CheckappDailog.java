/*
 * Shows an update prompt that back and outside taps cannot dismiss. Both buttons close it and pass
 * the version string to the listener. onCreate fills the version line and the update notes, using
 * a default string when the notes are null or empty.
 */
package ObreDex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/** App 新版本提示：立即更新 → refreshListener，取消 → cancelListener */
public class CheckappDailog extends Dialog implements View.OnClickListener {
    public interface PeriodListener {
        void refreshListener(String version);

        void cancelListener(String version);
    }

    public Context context;
    public String updateInfo, version;
    public PeriodListener listener;

    public CheckappDailog(Context context, int theme, String updateInfo, PeriodListener listener, String version) {
        super(context, theme);
        this.context = context;
        this.updateInfo = updateInfo;
        this.listener = listener;
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkapp);
        // The user must pick one of the two buttons to close the dialog.
        setCancelable(false);
        // Empty or null notes show the default text; a null version shows as nothing after its
        // label.
        String info = (updateInfo == null || updateInfo.isEmpty()) ? context.getString(R.string.xiufuyizhi) : updateInfo;
        ((TextView) findViewById(R.id.tvVersion)).setText(context.getString(R.string.zuixinbanben2) + (version == null ? "" : version));
        ((TextView) findViewById(R.id.tvUpdateInfo)).setText(context.getString(R.string.gengxinleirong2) + info);
        findViewById(R.id.btnUpdate).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener check, so it also closes when no listener was
        // given.
        dismiss();
        if (listener == null) return;
        // Any click that is not btnUpdate, which here means btnCancel, goes to cancelListener.
        if (v.getId() == R.id.btnUpdate) listener.refreshListener(version);
        else listener.cancelListener(version);
    }
}
