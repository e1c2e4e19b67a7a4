/*
 * Shows a busy indicator with a message. showAndMsg and updateStatusText both store the text, show
 * the dialog if it is hidden and set the label if it exists, so they work before or after
 * creation. onCreate applies the stored text on first show.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

public class LoadingDialog extends Dialog {
    public TextView mTextView;
    public String strMsg = "";

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_dialog);
        this.setCanceledOnTouchOutside(false);
        mTextView = findViewById(R.id.loading_text);
        if (strMsg != "") {
            mTextView.setText(strMsg);
        }
    }

    public void showAndMsg(String str) {
        strMsg = str;
        // show() runs onCreate on first display, which finds mTextView, so the next line can set
        // the text.
        if (!this.isShowing()) this.show();
        if (mTextView != null) mTextView.setText(str);
    }

    public void updateStatusText(String str) {
        strMsg = str;
        if (!this.isShowing()) this.show();
        if (mTextView != null) mTextView.setText(str);

    }
}
