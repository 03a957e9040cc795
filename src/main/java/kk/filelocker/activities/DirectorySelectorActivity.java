/*
 * Lists the storage roots for the user to pick from, and shows a banner ad unless the purchase
 * status reads "Success". Item clicks and list rows are handled by listener and adapter classes
 * that take this activity. Result code 1234 closes the chain of screens: when a child returns
 * 1234, this screen also returns 1234 and finishes. Leaving this screen while it is started does
 * the same through onPause.
 */
package kk.filelocker.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import inno.filelocker.R;

import java.util.ArrayList;

import kk.filelocker.commonui.ToolbarActivity;
import valtavio.commonutils.StorageUtils;
import kk.filelocker.model.FileItem;
import valtavio.commonutils.Theme;

public class DirectorySelectorActivity extends ToolbarActivity
{

    private final String tag = "DirectorySelectorActivity";
    String folderName;
    /**
     * Raw list of FileItem objects, one per storage root, each holding only a name. It is filled
     * in onCreate before the adapter is set.
     */
    ArrayList items = new ArrayList();
    ListView listView;
    boolean started;
    AdView adView;
    private boolean isAdFree;
    private SharedPreferences preferences;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 is passed on so the caller finishes as well. 7890 finishes this screen without
        // setting a result.
        if (resultCode == 1234)
        {
            Intent intent = new Intent();
            setResult(1234, intent);
            finish();
        } else if (resultCode == 7890)
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {

        // Cleared so that the pause caused by finish does not also set result 1234.
        started = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Theme.applyTheme(this, preferences);
        setContentView(R.layout.directory_selector_activity);

        Toolbar my_awesome_toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(my_awesome_toolbar);
        setupActionBar(getSupportActionBar());
        getSupportActionBar().setTitle(R.string.select_storage);

        isAdFree = StorageUtils.loadSavedString(this).equals("Success");
        adView = (AdView) findViewById(R.id.adView);

        if (!isAdFree)
        {
            adView.setAdListener(new DirectoryAdListener(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        String[] rootPaths = StorageUtils.getStorageRoots();
        for (String root : rootPaths)
        {
            FileItem imageItem = new FileItem();
            imageItem.setName(root);
            items.add(imageItem);
        }

        folderName = getIntent().getStringExtra("foldername");

        listView = (ListView) findViewById(R.id.imageList);
        listView.setOnItemClickListener(new DirectoryItemClickListener(this));
        listView.setAdapter(new DirectoryListAdapter(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;

            default:
                super.onOptionsItemSelected(item);
                break;
        }
        // Every item is reported as handled, including ids passed on to the superclass.
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // started is true after onStart, so leaving the screen any other way than back returns
        // 1234 and finishes. The flag is then set again.
        if (started)
        {
            Intent intent = new Intent();
            setResult(1234, intent);
            finish();
        }
        started = true;
    }

    protected void onStart()
    {
        super.onStart();
        started = true;
    }
}
