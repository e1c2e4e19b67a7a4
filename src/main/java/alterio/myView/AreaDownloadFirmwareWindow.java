/*
 * Reuses the window_area_hint layout with a fixed title and confirm label to show strMsg and ask
 * whether to upgrade.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * 固件下载确认：显示新固件信息，确认开始升级
 */
public class AreaDownloadFirmwareWindow extends Dialog {
    private final String strMsg;
    private final PeriodListener listener;

    public interface PeriodListener {
        void refreshListener();

        void cancelListener();
    }

    public AreaDownloadFirmwareWindow(Context context, int theme, String strMsg, PeriodListener listener) {
        super(context, theme);
        this.strMsg = strMsg;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_area_hint);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.cloud_xiazaigujian);
        ((TextView) findViewById(R.id.tvMessage)).setText(strMsg);
        ((TextView) findViewById(R.id.confirm_btn)).setText(R.string.cloud_shengji);
        // Each button dismisses first and then calls exactly one listener method; listener is not
        // null-checked, so it must be supplied.
        findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            dismiss();
            listener.refreshListener();
        });
        // Unlike AreaAddWindowHint, this dialog keeps Dialog's default cancelable setting, so Back
        // closes it without calling either listener method.
        findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            dismiss();
            listener.cancelListener();
        });
    }
}
