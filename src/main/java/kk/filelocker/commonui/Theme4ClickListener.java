/*
 * Calls ThemeActivity.selectTheme with 4 when clicked.
 */
package kk.filelocker.commonui;

import android.view.View;

/** Picks theme 4 on the theme screen. */
class Theme4ClickListener implements View.OnClickListener {

    private final ThemeActivity activity;

    Theme4ClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Nothing about the clicked view is read, so each click passes the same 4.
        activity.selectTheme(4);
    }
}
