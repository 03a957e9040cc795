/*
 * Calls ThemeActivity.selectTheme with 6 when clicked.
 */
package kk.filelocker.commonui;

import android.view.View;

/** Picks theme 6 on the theme screen. */
class Theme6ClickListener implements View.OnClickListener {

    private final ThemeActivity activity;

    Theme6ClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is ignored, and the fixed 6 is passed on every click.
        activity.selectTheme(6);
    }
}
