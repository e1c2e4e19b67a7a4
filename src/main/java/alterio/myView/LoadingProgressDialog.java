/*
 * Shows a loading message plus a percentage. Text and progress are kept in fields and written to
 * the views once they exist. onCreate applies the stored values on first show, so the update
 * methods may run before or after creation.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

public class LoadingProgressDialog extends Dialog {
    public TextView mTextView;
    public TextView mTVProgress;
    public String strMsg = "";
    public String strProgress = "0";

    public LoadingProgressDialog(Context context) {
        super(context);
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_progress_dialog);
        this.setCanceledOnTouchOutside(false);
        mTextView = findViewById(R.id.loading_text);

        mTVProgress = findViewById(R.id.tvProgressV);
        if (strMsg != "") {
            mTextView.setText(strMsg);
        }
        mTVProgress.setText(strProgress + "%");
    }

    public void showAndMsg(String str) {
        strMsg = str;
        if (!this.isShowing()) this.show();
        if (mTextView != null) mTextView.setText(str);
    }

    public void updateProgressValue(String str) {
        strProgress = str;
        if (!this.isShowing()) this.show();
        // Callers pass the bare number, and "%" is appended: "45" shows as "45%".
        if (mTVProgress != null) mTVProgress.setText(str + "%");

    }
}
