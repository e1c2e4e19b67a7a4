/*
 * Switches the status bar between a white background with dark icons and the normal icon style. It
 * sets or clears only the light-status-bar flag.
 */
package ObreDex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** 状态栏颜色 */
public class StatusBarUtil {
    /** isLight: 白色状态栏、深色文字；否则恢复默认 */
    public static void setStatusBarColor(Activity activity, boolean isLight) {
        View decor = activity.getWindow().getDecorView();
        // Current flags are read first so that the OR and AND-NOT change only the light-status-bar
        // bit and keep the others.
        int flags = decor.getSystemUiVisibility();
        if (isLight) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
