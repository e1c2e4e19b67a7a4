/*
 * Extends AreanotitalWindow to make its text field visible and, when a range is given, to check
 * the confirmed text first. Only the confirm button with iMinValue < iMaxValue is checked. Any
 * other click, or input that passes, goes on to AreanotitalWindow.onClick.
 */
package alterio.myView;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.aliyun.iot.demo.R;

/**
 * Input dialog with title, default text, input type, length, and optional unit and range. It has
 * the layout and fields of AreanotitalWindow, but its field is shown. With a range given, confirm
 * passes only a whole number inside it and otherwise keeps the dialog open.
 */
public class AreaAddWindow extends AreanotitalWindow {

    public AreaAddWindow(Context context, int theme, String title, PeriodListener listener, String DefaultName, String strEditType, int iMaxNumber) {
        super(context, theme, title, listener, DefaultName, strEditType, iMaxNumber);
    }

    public AreaAddWindow(Context context, int theme, String title, PeriodListener listener, String DefaultName, String strEditType, int iMaxNumber, String strUnit, int iMinValue, int iMaxValue) {
        super(context, theme, title, listener, DefaultName, strEditType, iMaxNumber, strUnit, iMinValue, iMaxValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate, so this visibility overrides whatever the parent set.
        areaNameEt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn && iMinValue < iMaxValue) {
            String strInput = areaNameEt.getText().toString();
            // The regex allows an optional minus and one to nine digits, so parseInt cannot
            // overflow. With range 10 to 50, "75", "" and "4a" are rejected with a toast of 10~50
            // plus strUnit, while "0012" passes as 12.
            if (!strInput.matches("-?\\d{1,9}") || Integer.parseInt(strInput) < iMinValue || Integer.parseInt(strInput) > iMaxValue) {
                // 超出范围：提示范围，对话框保持打开
                Toast.makeText(context, iMinValue + "~" + iMaxValue + strUnit, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        super.onClick(v);
    }

    public interface PeriodListener extends AreanotitalWindow.PeriodListener {
    }
}
