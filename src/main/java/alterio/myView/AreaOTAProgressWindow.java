/*
 * Themed Dialog with no content or behavior of its own beyond the constructor.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;

/**
 * 升级进度弹窗
 */
public class AreaOTAProgressWindow extends Dialog {
    public AreaOTAProgressWindow(Context context, int theme) {
        super(context, theme);
    }
}
