/*
 * Shows a lease notice whose layout depends on type and title. Type 1 shows a day count coloured
 * by its value, and other types show an expiry message. onCreate does all the work from the
 * constructor fields, so title and defaultName must be non-null before the dialog is shown. The
 * notice text inserts defaultName into a string resource and colours that value red. Its only
 * control, btn_ok, dismisses the dialog.
 */
package alterio.myView;

import ObreDex.view.CheckappDailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

public class LeaseDialog extends Dialog implements View.OnClickListener {
    public TextView titleTv;
    public TextView tvleaseday,tv_leasecontent,tv_Privacy,tvleasemonth;

    public Button btn_ok;
    public LinearLayout ly_leasetoployout1,ly_leasetoployout2;

    public Context context;
    public String strCancel ;
    public String title;
    public String period = "";

    public CheckappDailog.PeriodListener listener;
    /**
     * 1 selects the day-count layout. 2 and every other value select the expiry layout, each with
     * its own message.
     */
    public int type=0;

    public String defaultName = "";
    public boolean isShowTost=false;
    public String strConfirm;

    public LeaseDialog(Context context) {
        super(context);
        this.context = context;
    }


    public LeaseDialog(Context context, int theme, String title, String DefaultName, int type) {
        super(context, theme);
        this.context = context;
        this.defaultName = DefaultName;
        this.title = title;
        this.type=type;
    }

    public LeaseDialog(Context context, int theme, String title, CheckappDailog.PeriodListener listener, String DefaultName,
                       boolean stoptxt,
                       String strCancel, String strConfirm) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = DefaultName;
        this.title = title;
        this.isShowTost=stoptxt;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.leasedailog);
        tvleaseday = (TextView) this.findViewById(R.id.tvleaseday);
        tv_leasecontent = (TextView) this.findViewById(R.id.tv_leasecontent);
        btn_ok = (Button) this.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        ly_leasetoployout2 = (LinearLayout) this.findViewById(R.id.ly_leasetoployout2);
        ly_leasetoployout1 = (LinearLayout) this.findViewById(R.id.ly_leasetoployout1);
        tvleasemonth = (TextView) this.findViewById(R.id.tvleasemonth);
        // For type 1, titles "3", "2" and "1" colour the count green, yellow and red and show the
        // first layout. Any other title shows the second layout with its text left as the layout
        // defines it.
        if (type == 1){
            if (title.equals("3")) {
                tvleaseday.setTextColor(context.getColor(R.color.pc_default_green));
                ly_leasetoployout1.setVisibility(View.VISIBLE);
                ly_leasetoployout2.setVisibility(View.GONE);
            }else if (title.equals("2")){
                tvleaseday.setTextColor(context.getColor(R.color.color_yellow));
                ly_leasetoployout1.setVisibility(View.VISIBLE);
                ly_leasetoployout2.setVisibility(View.GONE);
            }else if (title.equals("1")){
                tvleaseday.setTextColor(context.getColor(R.color.color_red2));
                ly_leasetoployout1.setVisibility(View.VISIBLE);
                ly_leasetoployout2.setVisibility(View.GONE);
            }else {
                ly_leasetoployout1.setVisibility(View.GONE);
                ly_leasetoployout2.setVisibility(View.VISIBLE);
            }
        }else  if (type == 2){
            ly_leasetoployout1.setVisibility(View.GONE);
            ly_leasetoployout2.setVisibility(View.VISIBLE);
            tvleasemonth.setText(context.getString(R.string.yidaoqiqingxufei));
            tv_leasecontent.setVisibility(View.GONE);
        }else {
            ly_leasetoployout1.setVisibility(View.GONE);
            ly_leasetoployout2.setVisibility(View.VISIBLE);
            tvleasemonth.setText(context.getString(R.string.yidaoqiqingxufei2));
            tv_leasecontent.setVisibility(View.GONE);
        }
        tvleaseday.setText(title);
        // Replaces the literal "%1$s" text with defaultName instead of formatting, so any other
        // specifiers in the resource stay as written.
        String strtips = context.getString(R.string.jiezhiriqi).replace("%1$s",defaultName);
        SpannableString s = new SpannableString(strtips);

        // indexOf finds the first occurrence, so the red span lands on the inserted value only if
        // defaultName does not also appear earlier in the template. Example: template "Until
        // %1$s." with defaultName "ABC" gives "Until ABC.", start 6, end 9.
        int startpos =strtips.indexOf(defaultName) ;
        int endpos = startpos + defaultName.length();
        s.setSpan(new ForegroundColorSpan(Color.RED), startpos,endpos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_leasecontent.setText(s);
    }

    public interface PeriodListener {
        public void refreshListener(String content);
        public void cancelListener(String content);
    }
}
