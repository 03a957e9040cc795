package security;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import valtavio.commonutils.FileOps;

public class LayoutUtils {

    /** Opens the all-files access settings; the callback runs when the user comes back. */
    public static void requestAllFilesAccess(Activity activity, Function0<Unit> onReturn) {
        v2.LayoutUtils.INSTANCE.requestAllFilesAccess(activity, onReturn);
    }

    /** The saved unlock pattern (files/pattern). */
    public static char[] getPattern(Context context) {
        return FileOps.loadPattern(context);
    }
}
