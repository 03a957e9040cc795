/*
 * Converts a pixel count given as decimal text into dp using the activity's display density.
 */
package kk.androidutils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ResourceUtils {

    public static int getDp(String preview,Activity activity) {
        int previewSize = Integer.parseInt(preview);
        DisplayMetrics metrics = activity.getResources()
                .getDisplayMetrics();
        // The quotient is truncated to int, so 100 at density 1.5 gives 66.
        previewSize /= metrics.density;
        return previewSize;
    }

}
