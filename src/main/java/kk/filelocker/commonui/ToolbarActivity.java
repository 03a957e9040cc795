package kk.filelocker.commonui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/** Base of the older version's screens: an AppCompat screen whose toolbar shows the title and the up arrow. */
public class ToolbarActivity extends AppCompatActivity {

    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }
}
