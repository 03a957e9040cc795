/*
 * Shows a fake force-close dialog whose close and report buttons only dismiss it, while a long
 * press on the dialog body opens the real login. That login is the pattern screen when the
 * "locktype" preference equals the enable string, and the login activity otherwise. Either way
 * this activity finishes right after starting the next one, so it is not left on the back stack.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import inno.filelocker.R;

import valtavio.commonutils.FileOps;
import kk.filelock.BaseActivity;
import kk.filelock.LoginActivity;
import kk.filelock.LoginPatternActivity;

public class SecretDoorForceCloseActivity extends BaseActivity {

    private LinearLayout forceCloseContainer, bottomHints;
    private RelativeLayout closeButton, reportButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_secret_door_force_close_fragment);

        forceCloseContainer = (LinearLayout) findViewById(R.id.force_close_container);
        bottomHints = (LinearLayout) findViewById(R.id.bottom_hints);
        closeButton = (RelativeLayout) findViewById(R.id.close_button);
        reportButton = (RelativeLayout) findViewById(R.id.report_button);

        // The hint row is hidden so only the dialog shows.
        bottomHints.setVisibility(View.GONE);

        forceCloseContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A missing preference falls back to the disable string, which leads to
                // LoginActivity.
                final String lockType = preferences.getString("locktype", getString(R.string.disable));
                if (lockType.equals(getString(R.string.enable))) {
                    char[] pattern = FileOps.loadPattern(SecretDoorForceCloseActivity.this);
                    Intent patternIntent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, SecretDoorForceCloseActivity.this, LoginPatternActivity.class);
                    // The saved pattern travels in the intent for LoginPatternActivity to compare
                    // the user's input against.
                    patternIntent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);
                    startActivityForResult(patternIntent, 2);
                } else {
                    Intent mainItent = new Intent(SecretDoorForceCloseActivity.this, LoginActivity.class);
                    startActivity(mainItent);
                }
                finish();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Like the close button, report only finishes the screen.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
