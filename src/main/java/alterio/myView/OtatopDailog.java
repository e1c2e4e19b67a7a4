/*
 * Message dialog on the window_area_hint layout with the cancel button hidden, so confirm is its
 * only button and just dismisses.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

/**
 * 升级日志/消息弹窗
 */
public class OtatopDailog extends Dialog {
    private final String title;
    /**
     * Kept so that text set before onCreate is applied once the view exists.
     */
    private String message = "";
    private TextView tvMessage;

    public OtatopDailog(Context context, int theme, String title) {
        super(context, theme);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_area_hint);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        findViewById(R.id.confirm_btn).setOnClickListener(v -> dismiss());
    }

    public void setmessage(String message) {
        this.message = message;
        // tvMessage is null until the first show, so before then the text is only stored and
        // onCreate applies it; afterwards the view updates at once.
        if (tvMessage != null) tvMessage.setText(message);
    }
}
