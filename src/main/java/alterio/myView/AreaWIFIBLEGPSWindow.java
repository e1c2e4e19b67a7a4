/*
 * Shows a fixed dialog from the window_wifi_ble_gps layout whose only control is a cancel button
 * that dismisses it. The static helper works on any EditText, independent of any dialog instance,
 * and installs a filter that discards a typed single space.
 */
package alterio.myView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.aliyun.iot.demo.R;

public class AreaWIFIBLEGPSWindow extends Dialog implements View.OnClickListener {
    public Context context;

    public AreaWIFIBLEGPSWindow(Context context) {
        super(context);
        this.context = context;
    }

    public AreaWIFIBLEGPSWindow(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static void setEditTextInhibitInputSpace(EditText edittext) {

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Only an insertion whose whole text equals one space is dropped, so pasted text
                // that merely contains spaces passes. Returning null keeps all other input as
                // typed.
                if (source.equals(" ")) { // 不能输入空格
                    return "";
                }

                return null;
            }
        };

        // setFilters replaces every filter already on the field, so a length limit set earlier is
        // removed.
        edittext.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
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
        setContentView(R.layout.window_wifi_ble_gps);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        // The back key does not dismiss this dialog; its button does.
        setCancelable(false);

    }

}
