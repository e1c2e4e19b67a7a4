/*
 * Collects one line of text in a dialog whose title, starting value, keyboard type, length limit
 * and unit label come from the constructors. onCreate reads those fields once to configure the
 * views, so they must be set before the dialog is first shown. setTitleAndValue is the only setter
 * that also updates views that already exist. Confirm hands the field's text to the listener's
 * refreshListener, cancel calls cancle, and each then dismisses. Two static helpers install input
 * filters on any EditText.
 */
package alterio.myView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AreanotitalWindow extends Dialog implements View.OnClickListener {
    /**
     * The five edit_type_ constants are the accepted values of strEditType. onCreate maps each to
     * an Android input type and keeps the layout's own input type for any other string.
     */
    public static final String edit_type_pwd = "str_edit_type_pwd";
    public static final String edit_type_number = "edit_type_number";
    public static final String edit_type_ascii = "edit_type_ascii";
    public static final String edit_type_nochanese = "edit_type_nochanese";
    public static final String edit_type_float = "edit_type_float";
    public String title;
    public String period = "";
    public PeriodListener listener;
    public TextView titleTv;
    public EditText areaNameEt;
    public Button confirmBtn;
    public Button cancelBtn;
    public TextView tvUnit;


    public Context context;

    public String defaultName = "";
    public String strEditType = edit_type_ascii;
    /**
     * Zero or below installs no length filter. A positive value caps the entry at that many
     * characters.
     */
    public int iMaxNumber = -1; // 默认不设置最大长度
    public boolean blInputPwd = false;
    public ArrayList<String> havedNameList = new ArrayList<String>();
    public String strUnit = "";


    public int iMinValue = -999;
    public int iMaxValue = -999;


    public AreanotitalWindow(Context context) {
        super(context);
        this.context = context;
    }


    public AreanotitalWindow(Context context, int theme, String title, PeriodListener listener, String DefaultName, String strEditType, int iMaxNumber) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = DefaultName;
        this.title = title;
        this.strEditType = strEditType;
        this.iMaxNumber = iMaxNumber;
    }

    public AreanotitalWindow(Context context, int theme, String title, PeriodListener listener, String DefaultName, String strEditType, int iMaxNumber, String strUnit) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = DefaultName;
        this.title = title;
        this.strEditType = strEditType;
        this.iMaxNumber = iMaxNumber;
        this.strUnit = strUnit;
    }

    public AreanotitalWindow(Context context, int theme, String title, PeriodListener listener, String DefaultName, String strEditType, int iMaxNumber, String strUnit, int iMinValue, int iMaxValue) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = DefaultName;
        this.title = title;
        this.strEditType = strEditType;
        this.iMaxNumber = iMaxNumber;
        this.strUnit = strUnit;
        this.iMinValue = iMinValue;
        this.iMaxValue = iMaxValue;
    }

    public AreanotitalWindow(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }


    public static void setEditTextInhibitInputSpace(EditText edittext) {

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                if (source.equals(" ")) { // 不能输入空格
                    return "";
                }

                return null;
            }
        };

        // Replaces every filter on the field, including a LengthFilter set in onCreate, so calling
        // this afterwards removes the iMaxNumber cap.
        edittext.setFilters(new InputFilter[]{filter});
    }

    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // The character class matches a space, colon, caret, less-than, greater-than or
                // double quote; a caret that is not first is literal. An inserted chunk holding
                // any of them is dropped whole, so pasting "a:b" inserts nothing.
                String speChat = "[ :^<>\"]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) {//判断是否有符号
                    return "";
                }
                return null;
            }
        };

        // Like the space filter, this replaces all filters already on the field.
        editText.setFilters(new InputFilter[]{filter});
    }

    public void setTitleAndValue(String title, String value) {
        this.title = title;
        this.defaultName = value;
        // Before onCreate the views are null, so the values are only stored and applied when
        // onCreate runs. Afterwards the views are updated directly.
        if (titleTv != null && areaNameEt != null) {
            titleTv.setText(title);
            areaNameEt.setText(value);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // The text goes to the listener as typed and may be empty.
                period = areaNameEt.getText().toString();
                // listener must be set before either button is pressed, because both cases call it
                // directly.
                listener.refreshListener(period);
                dismiss();
                break;
            case R.id.cancel_btn:
                listener.cancle();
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
        setContentView(R.layout.window_area_add);
        confirmBtn = this.findViewById(R.id.confirm_btn);
        cancelBtn = this.findViewById(R.id.cancel_btn);


        areaNameEt = findViewById(R.id.areaName);
        // The field is hidden here, yet it is still configured below, and its text is what confirm
        // returns.
        areaNameEt.setVisibility(View.GONE);


        tvUnit = findViewById(R.id.tvUnit);

        if (iMaxNumber > 0) {
            // With iMaxNumber 4 and "abcd" already typed, a fifth character is rejected and the
            // text stays "abcd".
            areaNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(iMaxNumber) });
        }

        // strEditType must not be null here, since equals is called on it.
        if (strEditType.equals(edit_type_pwd)) {
            areaNameEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else if (strEditType.equals(edit_type_number)) {
            areaNameEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (strEditType.equals(edit_type_ascii)) {
            areaNameEt.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (strEditType.equals(edit_type_float)) {
            areaNameEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (strEditType.equals(edit_type_nochanese)) {
            areaNameEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        // A null or empty strUnit hides the unit label, so no blank label sits beside the field.
        // Otherwise the label shows the unit text.
        if (strUnit == null || strUnit.equals("")) {
            tvUnit.setVisibility(View.GONE);
        } else {
            tvUnit.setVisibility(View.VISIBLE);
            tvUnit.setText(strUnit);
        }

        titleTv = this.findViewById(R.id.dialog_title);

        titleTv.setText(title);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        areaNameEt.setText(defaultName);
        // Places the cursor after the preset text. defaultName must not be null here.
        areaNameEt.setSelection(defaultName.length());
        // With back-key cancelling off, the user closes the dialog only through the buttons, and
        // each button notifies the listener.
        setCancelable(false);

        areaNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Requests that the soft keyboard be shown for this dialog's window once the
                    // field gains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });


    }

    /**
     * refreshListener receives the entered text on confirm, and cancle runs on cancel.
     */
    public interface PeriodListener {
        public void refreshListener(String content);

        public void cancle();
    }
}
