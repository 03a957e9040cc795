/*
 * Calls ThemeActivity.selectTheme with 5 when clicked.
 */
package kk.filelocker.commonui;

import android.view.View;

/** Picks theme 5 on the theme screen. */
class Theme5ClickListener implements View.OnClickListener {

    private final ThemeActivity activity;

    Theme5ClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The clicked view plays no part, so the number comes only from this class.
        activity.selectTheme(5);
    }
}
