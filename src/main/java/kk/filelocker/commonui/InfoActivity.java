/*
 * Shows an about screen: a list whose items are loaded by LoadNotificationsTask started from
 * onCreate, topped by a header with three social-link buttons. Each header button and the list's
 * item clicks get their own listener object, and each listener is given this activity. The up
 * button simply closes the screen.
 */
package kk.filelocker.commonui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import inno.filelocker.R;

import java.util.ArrayList;

import valtavio.commonutils.Theme;

public class InfoActivity extends ToolbarActivity {
    ListView notificationList;
    NotificationAdapter adapter;
    ArrayList notifications;
    ImageView noFilesImage;
    TextView noInternetText;
    TextView moreAppsText;
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Theme.applyTheme(this, preferences);
        setContentView(R.layout.notification_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());
        setTitle(getString(R.string.about));

        // The list, empty-state image and no-connection text are found before the task starts, so
        // they are already set when the task is created with this activity.
        notificationList = (ListView)findViewById(R.id.other_notify_listview);
        noFilesImage = (ImageView)findViewById(R.id.imgNoFiles);
        noInternetText = (TextView)findViewById(R.id.noInternetConnection);
        notificationList.setOnItemClickListener(new NotificationItemClickListener(this));
        new LoadNotificationsTask(this).execute();

        // Inflated with a null parent, so layout params from the header's root element are not
        // applied until the list attaches it as a header.
        LinearLayout adHeader = (LinearLayout)LinearLayout.inflate(this,R.layout.notification_activity_header,null);
        LinearLayout googlePlusBut = (LinearLayout)adHeader.findViewById(R.id.google_plus_but);
        LinearLayout fbBut = (LinearLayout)adHeader.findViewById(R.id.facebook_but);
        LinearLayout twitterBut = (LinearLayout)adHeader.findViewById(R.id.twitter_but);
        moreAppsText = (TextView)adHeader.findViewById(R.id.more_apps_text);
        // The more-apps label inside the header is always hidden on this screen.
        moreAppsText.setVisibility(View.GONE);
        // The false flag makes the header non-selectable, so taps on it are not delivered to
        // NotificationItemClickListener; null means no data object is tied to it.
        notificationList.addHeaderView(adHeader, null, false);

        googlePlusBut.setOnClickListener(new GooglePlusClickListener(this));
        fbBut.setOnClickListener(new FacebookClickListener(this));
        twitterBut.setOnClickListener(new TwitterClickListener(this));

    }

    /**
     * Only home/up is acted on, by finishing; true is returned for every item, so none fall
     * through to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Adds nothing beyond the superclass's onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
