/*
 * Asks for a name in a dialog and refuses an entry that is empty or already in havedNameList. The
 * edit type, required-edit mode and existing names can be given before or after creation. Each
 * setter stores its value and touches the views only if onCreate has already found them, and
 * onCreate applies whatever was stored. Confirm calls refreshListener and dismisses only for an
 * accepted name. Cancel calls backListener and dismisses.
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
import android.widget.Toast;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomNameWindowDialog extends Dialog implements View.OnClickListener {
    public String title;
    public String period = "";
    public PeriodListener listener;
    public TextView titleTv;
    public EditText areaNameEt;
    public Button confirmBtn;
    public Button cancelBtn;
    public Context context;
    public String defaultName = "";
    public boolean inputPwd = false;
    public boolean isMustEdit = false;
    public ArrayList<String> havedNameList = new ArrayList<String>();
    /**
     * Accepted values are "text", "int" and "float", matched ignoring case. Any other value leaves
     * the input type unchanged.
     */
    public String strEditType = "text";

    public CustomNameWindowDialog(Context context) {
        super(context);
        this.context = context;
    }


    public CustomNameWindowDialog(Context context, int theme, String title, PeriodListener listener, String DefaultName, boolean inputPwd) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = DefaultName;
        this.title = title;
        this.inputPwd = inputPwd;
    }

    public CustomNameWindowDialog(Context context, int theme, PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    private void checkType() {
        // Before onCreate the field does not exist, so setEditType only stores the type and
        // onCreate's own call applies it.
        if (areaNameEt == null) {
            return;
        }
        if (strEditType.equalsIgnoreCase("text")) {
            areaNameEt.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (strEditType.equalsIgnoreCase("int")) {
            areaNameEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (strEditType.equalsIgnoreCase("float")) {
            areaNameEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    public void setHavedNameList(ArrayList<String> havedList) {
        havedNameList.clear();
        // Copies the entries into this dialog's own list, so later changes to the caller's list do
        // not affect the duplicate check.
        havedNameList.addAll(havedList);
    }

    public void setEditType(String type) {
        strEditType = type;
        checkType();
    }

    public void setTitleAndValue(String title, String value) {
        this.title = title;
        this.defaultName = value;
        if (titleTv != null && areaNameEt != null) {
            titleTv.setText(title);
            areaNameEt.setText(value);
        }
    }

    public void setIsMustEdit(boolean mustEdit) {
        isMustEdit = mustEdit;
        if (cancelBtn != null) {
            // Hiding cancel leaves confirm as the only way out, since the dialog is not
            // cancelable.
            if (mustEdit) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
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

        // Unlike the punctuation filter below, this replaces all filters on the field.
        edittext.setFilters(new InputFilter[]{filter});
    }

    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Matches a space, colon, caret, less-than, greater-than or double quote. An
                // inserted chunk holding any of them is dropped whole.
                String speChat = "[ :^<>\"]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) {//判断是否有符号
                    return "";
                }
                return null;
            }
        };

        // Added to the filters already set, so a length limit stays.
        InputFilter[] filters = Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
        filters[filters.length - 1] = filter;
        editText.setFilters(filters);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                period = areaNameEt.getText().toString();

                // 是否存在
                boolean isHave = false;
                // Matching is exact and case-sensitive: with "Room1" in the list, "Room1" is
                // refused but "room1" passes.
                for (String name : havedNameList) {
                    if (name.equals(period)) {
                        isHave = true;
                        break;
                    }
                }
                if (isHave) {
                    Toast.makeText(context, "该名称已存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty entry does nothing: no callback runs and the dialog stays open. With
                // cancel hidden, the user must type a name to leave.
                if (!period.equals("")) {
                    listener.refreshListener(period);
                    dismiss();
                }
                break;
            case R.id.cancel_btn:
                // listener must be set before either button is pressed.
                listener.backListener();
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
        setContentView(R.layout.window_area_custom_name);
        confirmBtn = this.findViewById(R.id.confirm_btn);
        cancelBtn = this.findViewById(R.id.cancel_btn);
        // Applies any setIsMustEdit call made before creation.
        if (isMustEdit) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }

        areaNameEt = findViewById(R.id.areaName);
        if (inputPwd) {
            strEditType = "int"; // checkType below keeps the number keyboard
            // Limits the code to six characters.
            areaNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        titleTv = this.findViewById(R.id.dialog_title);
        titleTv.setText(title);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        areaNameEt.setText(defaultName);
        // defaultName must not be null here. The cursor goes after the preset text.
        areaNameEt.setSelection(defaultName.length());
        setCancelable(false);

        checkType();//初始化完成之后设置key盘


        areaNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Requests that the soft keyboard be shown for the dialog's window when the
                    // field gains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Runs after the length filter is set, because this helper appends to the filters already
        // on the field rather than replacing them.
        setEditTextInhibitInputSpeChat(areaNameEt);


    }

    /**
     * refreshListener receives an accepted name, and backListener runs on cancel.
     */
    public interface PeriodListener {
        public void refreshListener(String content);

        public void backListener();
    }
}
