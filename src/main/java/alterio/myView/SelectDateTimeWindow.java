/*
 * Lets the user pick a date and a 24-hour time and returns them as five ints tagged with
 * strCmdType. showDateTimerByValue stores the title, values and tag, then shows the dialog. Only
 * after that does it fill the pickers, because they are created in onCreate during the first
 * show().
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;

/**
 * Date and time picker. showDateTimerByValue opens it at [year, month 1-12, day, hour, minute];
 * confirm returns those five numbers with the code it was given.
 */
public class SelectDateTimeWindow extends Dialog implements View.OnClickListener {
    public String title;
    public PeriodListener listener;
    /**
     * Echoed back unchanged in refreshListener, so one listener can tell which request a result
     * belongs to.
     */
    public String strCmdType = "";
    private ArrayList<String> listValue = new ArrayList<String>();
    private DatePicker datePicker;
    private TimePicker timePicker;

    public SelectDateTimeWindow(Context context, int theme, String title, PeriodListener listener) {
        super(context, theme);
        this.title = title;
        this.listener = listener;
    }

    public void showDateTimerByValue(String title, ArrayList<String> listValue, String strCmdType) {
        this.title = title;
        this.listValue = listValue;
        this.strCmdType = strCmdType;
        show();
        // Must follow show(): before the first show, datePicker and timePicker are still null.
        setValue();
    }

    /**
     * listValue needs at least five integer strings; fewer entries or non-numbers throw. The
     * dialog title is set only here, never in onCreate.
     */
    private void setValue() {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        // DatePicker months run 0 to 11, so the 1-to-12 month is lowered by one: a stored "1"
        // becomes picker month 0 and comes back as 1 from onClick.
        datePicker.updateDate(Integer.parseInt(listValue.get(0)), Integer.parseInt(listValue.get(1)) - 1, Integer.parseInt(listValue.get(2)));
        timePicker.setHour(Integer.parseInt(listValue.get(3)));
        timePicker.setMinute(Integer.parseInt(listValue.get(4)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_select_date_time);
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.confirm_btn) {
            listener.refreshListener(new int[]{datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute()}, strCmdType);
        }
    }

    public interface PeriodListener {
        void refreshListener(int[] iValue, String strType);
    }
}
