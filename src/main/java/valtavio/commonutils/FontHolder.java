/*
 * Holds one shared Typeface loaded from the bundled Roboto-Regular.ttf asset; getTypeface returns
 * null until loadTypeface has run.
 */
package valtavio.commonutils;

import android.content.Context;
import android.graphics.Typeface;

public class FontHolder {

    private static Typeface typeface;

    public static Typeface getTypeface() {
        return typeface;
    }

    public static void loadTypeface(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf");
    }

}
