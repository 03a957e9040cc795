/*
 * Calls ThemeActivity.selectTheme with 3 when clicked.
 */
package kk.filelocker.commonui;

import android.view.View;

/** Picks theme 3 on the theme screen. */
class Theme3ClickListener implements View.OnClickListener {

    private final ThemeActivity activity;

    Theme3ClickListener(ThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is ignored, so the number 3 is fixed by the class itself.
        activity.selectTheme(3);
    }
}
