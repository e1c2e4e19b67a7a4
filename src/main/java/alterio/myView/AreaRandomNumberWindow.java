/*
 * Asks the user to retype a random four-digit code before an action goes ahead. onCreate inflates
 * the layout, writes the code into tvRandomNumber and turns off back-key and outside-touch
 * cancelling, so the dialog closes only through the two buttons routed to onClick. Confirm
 * compares the typed text with the shown code and, on a match, calls the listener's
 * refreshListener and dismisses. Cancel calls cancelListener and dismisses. A null listener makes
 * either button just dismiss.
 */
package alterio.myView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.demo.R;

import java.util.Random;

public class AreaRandomNumberWindow extends Dialog implements View.OnClickListener {
    public PeriodListener listener;
    public TextView tvTitle;
    public TextView tvRandomNumber;
    public EditText etRandomNumber;
    public Button confirmBtn;
    public Button cancelBtn;
    public Context context;
    public boolean isToast = false;
    public String title = "";

    public AreaRandomNumberWindow(Context context) {
        super(context);
        this.context = context;
    }

    public AreaRandomNumberWindow(Context context, int theme, PeriodListener listener, String title) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.title = title;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // The comparison is exact string equality, so an extra space or leading zero fails
                // it. On a mismatch a toast shows and the dialog stays open for another try.
                if (!etRandomNumber.getText().toString().equals(tvRandomNumber.getText().toString())){
                    Toast.makeText(context, context.getResources().getString(R.string.jiaoyanmacuowu), Toast.LENGTH_LONG).show();
                    return;
                }
                if (listener != null) {
                    listener.refreshListener();
                }
                dismiss();
                break;
            case R.id.cancel_btn:
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
                break;
            default:
                break;

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_random_number);
        tvTitle = this.findViewById(com.peichengzhongxing.bms.R.id.tvTitle);
        tvTitle.setText(title);

        tvRandomNumber = this.findViewById(R.id.tvRandomNumber);
        etRandomNumber = this.findViewById(R.id.etRandomNumber);

        confirmBtn = this.findViewById(R.id.confirm_btn);
        cancelBtn = this.findViewById(R.id.cancel_btn);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        Random random = new Random();
        // nextInt(9000) gives 0 to 8999, so adding 1000 yields 1000 to 9999: always four digits
        // with no leading zero.
        int iV = random.nextInt(9000) + 1000;
        tvRandomNumber.setText(iV + "");
        // Together with the outside-touch setting below, this leaves the two buttons as the only
        // way to close the dialog.
        setCancelable(false);

        setCanceledOnTouchOutside(false);

    }

    public interface PeriodListener {
        public void refreshListener();

        public void cancelListener();
    }
}
