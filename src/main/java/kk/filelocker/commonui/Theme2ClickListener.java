/*
 * Calls ThemeActivity.selectTheme with 2 when clicked.
 */
package kk.filelocker.commonui;

import android.view.View;

/** Picks theme 2 on the theme screen. */
class Theme2ClickListener implements View.OnClickListener {

    private final ThemeActivity activity;

    Theme2ClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not read, so the theme number comes only from this class.
        activity.selectTheme(2);
    }
}
