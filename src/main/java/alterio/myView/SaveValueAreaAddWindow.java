/*
 * On confirm, sends the raw typed text without AreaAddWindow's range check and without closing, so
 * the listener decides when to dismiss. Other clicks go through AreaAddWindow.onClick.
 */
package alterio.myView;

import android.content.Context;
import android.view.View;

import com.aliyun.iot.demo.R;

/**
 * Password input like AreaAddWindow, but confirm does not close it: it stays open until its
 * listener calls dismiss(), so a wrong entry can be typed again.
 */
public class SaveValueAreaAddWindow extends AreaAddWindow {

    public SaveValueAreaAddWindow(Context context, int theme, String title, PeriodListener listener, String DefaultName, String strEditType, int iMaxNumber) {
        super(context, theme, title, listener, DefaultName, strEditType, iMaxNumber);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            // listener is the inherited field; the dialog stays open, so a rejected entry can be
            // retyped in place.
            listener.refreshListener(areaNameEt.getText().toString());
        } else {
            super.onClick(v);
        }
    }

    public interface PeriodListener extends AreaAddWindow.PeriodListener {
    }
}
