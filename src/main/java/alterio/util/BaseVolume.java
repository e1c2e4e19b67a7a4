package alterio.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** 公共取值 */
public class BaseVolume {
    /** App 版本名 (versionName)，取不到时为 "" */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
