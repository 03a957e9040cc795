/*
 * Keeps the app's theme choices in SharedPreferences and maps them to Android resources. The main
 * theme is an index from 1 to 12 under "current_theme": saveTheme writes it, and applyTheme,
 * getCurrentThemeIndex and getTopbarColor read it back as a style, the index itself, or a top-bar
 * color resource, treating a missing key as 1. The lock-screen theme is a type ordinal plus either
 * a resource id or a path, written by saveLockScreenTheme and cleared by resetLockScreenTheme.
 * Every writer also sets "theme_changed" to true.
 */
package valtavio.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.TypedValue;

import inno.filelocker.R;

public class Theme {
    /**
     * Stored by ordinal, PRE_DEFINED as 0 and USER_DEFINED as 1, so reordering or inserting
     * constants changes how saved values are read back.
     */
    public enum LockScreenThemeType { PRE_DEFINED, USER_DEFINED};

    /**
     * Resolves the colorPrimary attribute through obtainStyledAttributes, passing the data field
     * of a newly made TypedValue as the style argument. getColor(0, 0) reads the single requested
     * attribute and gives 0 when it has no value; the TypedArray is recycled once the color is
     * read.
     */
    public static int getThemeColor(Context context) {
        int styleable[] = { R.attr.colorPrimary };

        TypedValue tv = new TypedValue();
        int styleId = tv.data;

        TypedArray a = context.obtainStyledAttributes(
                styleId,
                styleable);
        int result = a.getColor(
                0,
                0);
        a.recycle();

        return result;
    }

    // Applies the saved theme to the activity; unknown values leave the theme unchanged
    public static void applyTheme(Activity activity, SharedPreferences preferences)
    {
        int themeId= 0;
        // Each branch reads the key again with default 1, so a missing key selects theme1; a
        // stored 7 passes six comparisons and picks theme7, while 0 or 13 reaches the early
        // return.
        if (preferences.getInt("current_theme", 1) == 1) {
            themeId = R.style.theme1;
        } else if (preferences.getInt("current_theme", 1) == 2) {
            themeId = R.style.theme2;
        } else if (preferences.getInt("current_theme", 1) == 3) {
            themeId = R.style.theme3;
        } else if (preferences.getInt("current_theme", 1) == 4) {
            themeId = R.style.theme4;
        } else if (preferences.getInt("current_theme", 1) == 5) {
            themeId = R.style.theme5;
        } else if (preferences.getInt("current_theme", 1) == 6) {
            themeId = R.style.theme6;
        } else if (preferences.getInt("current_theme", 1) == 7) {
            themeId = R.style.theme7;
        } else if (preferences.getInt("current_theme", 1) == 8) {
            themeId = R.style.theme8;
        } else if (preferences.getInt("current_theme", 1) == 9) {
            themeId = R.style.theme9;
        } else if (preferences.getInt("current_theme", 1) == 10) {
            themeId = R.style.theme10;
        } else if (preferences.getInt("current_theme", 1) == 11) {
            themeId = R.style.theme11;
        } else if (preferences.getInt("current_theme", 1) == 12) {
            themeId = R.style.theme12;
        }
        else{
            return;
        }

        // setTheme affects only views inflated after it, so this has to run before the activity
        // calls setContentView.
        activity.setTheme(themeId);
    }

    // Saves the current theme
    public static void saveTheme(Activity activity, SharedPreferences preferences, int themeId)
    {
        // The stored value is the 1 to 12 index, not a style resource id: saving 3 makes
        // applyTheme pick theme3 and getTopbarColor topbar_color3, while a value outside that
        // range leaves applyTheme doing nothing. Each edit is committed synchronously on its own.
        preferences.edit().putInt("current_theme", themeId).commit();
        preferences.edit().putBoolean("theme_changed", true).commit();
    }

    public static void resetLockScreenTheme(SharedPreferences preferences) {
        // -1 matches neither ordinal of LockScreenThemeType, and both the resource id and the path
        // are overwritten.
        preferences.edit().putInt("lock_screen_theme_type", -1).commit();
        preferences.edit().putInt("lock_screen_theme_resource_id", -1).commit();
        preferences.edit().putString("lock_screen_theme_path", "").commit();
        preferences.edit().putBoolean("theme_changed", true).commit();
    }

    public static void saveLockScreenTheme(SharedPreferences preferences, LockScreenThemeType lockScreenThemeType, int resourceId, String path) {
        preferences.edit().putInt("lock_screen_theme_type", lockScreenThemeType.ordinal()).commit();
        // Only the key for the chosen type is written; the other key keeps whatever value it held
        // before.
        if(lockScreenThemeType == LockScreenThemeType.PRE_DEFINED)
            preferences.edit().putInt("lock_screen_theme_resource_id", resourceId).commit();
        else
            preferences.edit().putString("lock_screen_theme_path", path).commit();
        preferences.edit().putBoolean("theme_changed", true).commit();
    }

    // Returns the index of the saved theme, 1 if the saved value is unknown
    public static int getCurrentThemeIndex(Activity activity, SharedPreferences preferences)
    {
        // Each branch returns its own number, so the result is always from 1 to 12; a missing key
        // and any unknown value both give 1.
        if (preferences.getInt("current_theme", 1) == 1) {
            return 1;
        } else if (preferences.getInt("current_theme", 1) == 2) {
            return 2;
        } else if (preferences.getInt("current_theme", 1) == 3) {
            return 3;
        } else if (preferences.getInt("current_theme", 1) == 4) {
            return 4;
        } else if (preferences.getInt("current_theme", 1) == 5) {
            return 5;
        } else if (preferences.getInt("current_theme", 1) == 6) {
            return 6;
        } else if (preferences.getInt("current_theme", 1) == 7) {
            return 7;
        } else if (preferences.getInt("current_theme", 1) == 8) {
            return 8;
        } else if (preferences.getInt("current_theme", 1) == 9) {
            return 9;
        } else if (preferences.getInt("current_theme", 1) == 10) {
            return 10;
        } else if (preferences.getInt("current_theme", 1) == 11) {
            return 11;
        } else if (preferences.getInt("current_theme", 1) == 12) {
            return 12;
        }
        else{
            return 1;
        }
    }

    /**
     * Returns a color resource id rather than a color value, so callers must resolve it through
     * resources; indexes outside 1 to 12 fall back to topbar_color1.
     */
    public static int getTopbarColor(SharedPreferences preferences) {
        if (preferences.getInt("current_theme", 1) == 1) {
            return R.color.topbar_color1;
        } else if (preferences.getInt("current_theme", 1) == 2) {
            return R.color.topbar_color2;
        } else if (preferences.getInt("current_theme", 1) == 3) {
            return R.color.topbar_color3;
        } else if (preferences.getInt("current_theme", 1) == 4) {
            return R.color.topbar_color4;
        } else if (preferences.getInt("current_theme", 1) == 5) {
            return R.color.topbar_color5;
        } else if (preferences.getInt("current_theme", 1) == 6) {
            return R.color.topbar_color6;
        } else if (preferences.getInt("current_theme", 1) == 7) {
            return R.color.topbar_color7;
        } else if (preferences.getInt("current_theme", 1) == 8) {
            return R.color.topbar_color8;
        } else if (preferences.getInt("current_theme", 1) == 9) {
            return R.color.topbar_color9;
        } else if (preferences.getInt("current_theme", 1) == 10) {
            return R.color.topbar_color10;
        } else if (preferences.getInt("current_theme", 1) == 11) {
            return R.color.topbar_color11;
        } else if (preferences.getInt("current_theme", 1) == 12) {
            return R.color.topbar_color12;
        }
        else{
            return R.color.topbar_color1;
        }
    }
}
