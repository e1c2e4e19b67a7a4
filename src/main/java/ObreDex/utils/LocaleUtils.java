/*
 * Keeps the chosen app language under the preference key "yuyan" and applies it. changeAppLanguage
 * saves it and updates the application resources at once, while wrap builds a context with the
 * saved locale for attachBaseContext. getAppLocale falls back to the system's first locale when
 * nothing is saved or the application instance is not available.
 */
package ObreDex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.aliyun.iot.ilop.demo.DemoApplication;

import java.util.Locale;

/** App 语言：保存在 yuyan ("" = 跟随系统)，页面在 attachBaseContext 里用 wrap() 应用 */
public class LocaleUtils {
    public static void changeAppLanguage(Locale locale, Context context) {
        // Only the language code is stored, so a regional locale such as zh_TW is saved as "zh".
        DemoApplication.getInstance().saveValueBySharedPreferences("yuyan", locale.getLanguage());
        Locale.setDefault(locale);
        Resources res = context.getApplicationContext().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** 保存的语言，未选时为系统语言 */
    public static Locale getAppLocale() {
        String yuyan = DemoApplication.getInstance() == null ? "" : DemoApplication.getInstance().getValueBySharedPreferences("yuyan");
        return yuyan.isEmpty() ? Resources.getSystem().getConfiguration().getLocales().get(0) : new Locale(yuyan);
    }

    public static Context wrap(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getAppLocale());
        return base.createConfigurationContext(config);
    }
}
