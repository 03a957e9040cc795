/*
 * Home screen that wires up the drawer. Four drawer entries open IndividualSettingActivity,
 * passing a SettingType and the entry's visible label as the title. The theme and help entries
 * open their own screens. Every child screen starts through openChild, which closes the drawer
 * first. The PurchaseHelper is created in onCreate and created again when a child returns result
 * 2233. The search and file callbacks are empty hooks here.
 */
package kk.filelock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import inno.filelocker.R;

import app.settings.IndividualSettingActivity;
import app.settings.ThemeSettingsActivity;
import kk.appinfo.AppRecord;
import valtavio.commonutils.PurchaseHelper;

/**
 * The locker's home screen: the list or grid of locked folders and files, under a toolbar and
 * beside a drawer that opens the settings pages, the theme screen and help.
 */
public class MainActivity extends LockedFilesActivity {

    /**
     * Sent as the "type" extra. An enum is Serializable, so putExtra stores it as a Serializable.
     */
    public enum SettingType {GENERAL, PIN, BREAK_ALERT, SECRET_DOOR}

    public PurchaseHelper purchaseHelper;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_lock_main_activity);
        // Must be set before any click arrives, since openChild and toggleDrawer use it.
        drawer = findViewById(R.id.drawer_layout);
        purchaseHelper = new PurchaseHelper(this);
        // Each id must be in the layout. Otherwise findViewById returns null and setting the
        // listener throws.
        openFromDrawer(R.id.drawer_general, SettingType.GENERAL);
        openFromDrawer(R.id.drawer_pin, SettingType.PIN);
        openFromDrawer(R.id.drawer_break_alert, SettingType.BREAK_ALERT);
        openFromDrawer(R.id.drawer_secret_door, SettingType.SECRET_DOOR);
        findViewById(R.id.drawer_theme).setOnClickListener(v -> openChild(new Intent(this, ThemeSettingsActivity.class)));
        findViewById(R.id.drawer_help).setOnClickListener(v -> openChild(new Intent(this, HelpActivity.class)));
    }

    private void openFromDrawer(int entry, SettingType type) {
        final TextView view = findViewById(entry);
        // The title is read from the TextView when the click happens, so the label currently shown
        // is what gets sent.
        view.setOnClickListener(v -> openChild(new Intent(this, IndividualSettingActivity.class)
                .putExtra("type", type).putExtra("title", view.getText().toString())));
    }

    private void openChild(Intent intent) {
        drawer.closeDrawer(GravityCompat.START);
        // The inherited flag is cleared before the child starts, so it is already false when this
        // screen pauses for the child.
        finishOnPause = false;
        // Every child uses request code 0, so onActivityResult tells results apart only by
        // resultCode.
        startActivityForResult(intent, 0);
    }

    /** Result 2233 is the general settings' "Restore purchase": a new helper asks the store again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check runs on resultCode alone, so any child that returns 2233 triggers it.
        if (resultCode == 2233) purchaseHelper = new PurchaseHelper(this);
    }

    public void toggleDrawer() {
        // Acts on the start-side drawer only.
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public void onSearchQuery(String query) {
        // Passes the query to onSearchQueryChanged, which is empty here.
        onSearchQueryChanged(query);
    }

    public void onSearchQueryChanged(String query) {
    }

    public void onFileClicked(AppRecord record, View view) {
    }

    public void onFileLongClicked(AppRecord record, View view) {
    }
}
