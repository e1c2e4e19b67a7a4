/*
 * Full-width bottom dialog for choosing a language: the Chinese row reports 0, the English row
 * reports 1, and the cancel row only closes.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.demo.R;

/** 选择语言：0 中文，1 English */
public class SelectyuyanDailog extends Dialog implements View.OnClickListener {
    public interface PeriodListener {
        void refreshListener(int periodId);
    }

    public int selected;
    public PeriodListener listener;

    public SelectyuyanDailog(Context context, int theme, int selected, PeriodListener listener) {
        super(context, theme);
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_yuyan);
        getWindow().setGravity(Gravity.BOTTOM);
        // Set after setContentView, so the window stretches across the screen at the bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tvZhongwen).setOnClickListener(this);
        findViewById(R.id.tvEnglish).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closed first; listener must be non-null because both language rows call it without a
        // check.
        dismiss();
        if (v.getId() == R.id.tvZhongwen) listener.refreshListener(0);
        else if (v.getId() == R.id.tvEnglish) listener.refreshListener(1);
    }
}
