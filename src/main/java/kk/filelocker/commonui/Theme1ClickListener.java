/*
 * Calls ThemeActivity.selectTheme with 1 when clicked.
 */
package kk.filelocker.commonui;

import android.view.View;

/** Picks theme 1 on the theme screen. */
class Theme1ClickListener implements View.OnClickListener {

    private final ThemeActivity activity;

    Theme1ClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is never read, so the class alone fixes the number.
        activity.selectTheme(1);
    }
}
