/*
 * Finds resource ids by name and type in the app's own package through Env's context. It also
 * wraps reading strings, colors and sizes from the same resources. Every method needs Env to hold
 * a context.
 */
package cn.m4399.operate;

import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Resource ids looked up by name at run time in the app's package. A blank or unknown name gives 0.
 */
public final class ResUtils {

    private ResUtils() {
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int style(String name) {
        return identifier(name, "style");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int dimen(String name) {
        return identifier(name, "dimen");
    }

    public static Resources getResources() {
        return Env.appContext().getResources();
    }

    public static String getString(int resId) {
        // An id of 0, as an unknown name gives, makes getString throw Resources.NotFoundException.
        return getResources().getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int colorResId) {
        // The form without a theme, so theme attributes inside a color are not resolved.
        return getResources().getColor(colorResId);
    }

    public static int dpToPx(float dp) {
        // Adds 0.5 before truncating so the result rounds: 10.3 dp at density 2.0 is 20.6 + 0.5,
        // which gives 21 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int identifier(String name, String type) {
        // A null or empty name gives 0 without a lookup.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier answers 0 when no resource has that name and type.
        return getResources().getIdentifier(name, type, Env.appContext().getPackageName());
    }
}
