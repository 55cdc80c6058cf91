/*
 * Static helpers over one private SharedPreferences file that holds the app's settings and
 * counters. Getters supply a default when a key is absent, and setters write with apply, which
 * saves in the background. isFirstLaunch and showPromotion also write while reading, so each call
 * changes what the next call returns.
 */
package studio.solrivel.shaverprank.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

public class Prefs {
    private static final String MY_PREFS_FILE = "my_prefs_file";
    private static final String FIRST_LAUNCH_KEY = "first_launch_key";
    private static final String INSTALL_VERSION_CODE = "install_version_code_key";
    private static final String SHAVER_TYPE_KEY = "shaver_type_key";
    private static final String VIBRATE_KEY = "vibrate_key";
    private static final String CLICK_SOUND_KEY = "click_sound_key";
    private static final String BACKGROUND_COLOR_KEY = "background_color_key";
    private static final String PROMOTION_CALL_KEY = "promotion_call_key";


    /**
     * Returns true only on the first call after install, because that call stores false and
     * records install version code 1.
     */
    public static boolean isFirstLaunch(Context context) {
        boolean firstLaunch = getSharedPrefs(context).getBoolean(FIRST_LAUNCH_KEY, true);
        Log.i("Prefs", "isFirstLaunch: " + firstLaunch);
        if (firstLaunch) {
            getSharedPrefs(context)
                    .edit()
                    .putBoolean(FIRST_LAUNCH_KEY, false)
                    .putInt(INSTALL_VERSION_CODE, 1)
                    .apply();
        }
        Log.i("Prefs", "isFirstLaunch: " + firstLaunch);
        return firstLaunch;
    }

    /**
     * The default 1 matches the value isFirstLaunch stores, so the result is 1 whether or not
     * first launch has run.
     */
    public static int getInstallVersionCode(Context context) {
        return getSharedPrefs(context).getInt(INSTALL_VERSION_CODE, 1);
    }

    public static void setShaverType(Context context, int shaverType) {
        getSharedPrefs(context).edit().putInt(SHAVER_TYPE_KEY, shaverType).apply();
    }

    /**
     * Returns 0 when no type has been saved.
     */
    public static int getShaverType(Context context) {
        return getSharedPrefs(context).getInt(SHAVER_TYPE_KEY, 0);
    }

    public static void setVibrate(Context context, boolean vibrate) {
        getSharedPrefs(context).edit().putBoolean(VIBRATE_KEY, vibrate).apply();
    }

    public static boolean getVibrate(Context context) {
        return getSharedPrefs(context).getBoolean(VIBRATE_KEY, true);
    }

    public static void setClickSound(Context context, boolean clickSound) {
        getSharedPrefs(context).edit().putBoolean(CLICK_SOUND_KEY, clickSound).apply();
    }

    public static boolean getClickSound(Context context) {
        return getSharedPrefs(context).getBoolean(CLICK_SOUND_KEY, true);
    }

    public static void setBackgroundColor(Context context, int backgroundColor) {
        getSharedPrefs(context).edit().putInt(BACKGROUND_COLOR_KEY, backgroundColor).apply();
    }

    public static int getBackgroundColor(Context context) {
        // White is used until a colour has been saved.
        return getSharedPrefs(context).getInt(BACKGROUND_COLOR_KEY, Color.WHITE);
    }

    /**
     * Counts every call and decides from the count before this one: counts 0 to 4 show on even
     * values (0, 2, 4), 5 to 9 on multiples of 3 (6, 9), and 10 onward on multiples of 4 (12, 16,
     * ...), so promotions grow rarer over time.
     */
    public static boolean showPromotion(Context context) {
        int counter = getSharedPrefs(context).getInt(PROMOTION_CALL_KEY, 0);
        getSharedPrefs(context).edit().putInt(PROMOTION_CALL_KEY, counter + 1).apply();
        if (counter < 5) {
            return counter % 2 == 0;
        } else if (counter < 10) {
            return counter % 3 == 0;
        } else {
            return counter % 4 == 0;
        }
    }

    private static SharedPreferences getSharedPrefs(Context context) {
        // Going through the application context gives the same preference file whichever Context
        // the caller passes.
        return context.getApplicationContext().getSharedPreferences(MY_PREFS_FILE, Context.MODE_PRIVATE);
    }
}
