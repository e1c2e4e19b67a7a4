/*
 * Passes all seven arguments unchanged to AreanotitalWindow and adds no behavior; its empty
 * PeriodListener lets callers name the listener type through this class.
 */
package alterio.myView;

import android.content.Context;

/**
 * 设备断开提示：与 AreanotitalWindow 相同的对话框（只显示标题，确认把文字交给 refreshListener，取消调用 cancle）。
 */
public class DisconnectTipDialog extends AreanotitalWindow {
    public DisconnectTipDialog(Context context, int theme, String title, PeriodListener listener, String DefaultName, String strEditType, int iMaxNumber) {
        super(context, theme, title, listener, DefaultName, strEditType, iMaxNumber);
    }

    public interface PeriodListener extends AreanotitalWindow.PeriodListener {
    }
}
