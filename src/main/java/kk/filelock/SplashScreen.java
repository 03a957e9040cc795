/*
 * Runs at startup to prepare storage and pick the first real screen, then finishes itself so it
 * does not stay on the back stack. Before routing, it creates the app's storage folders and asks
 * LockedFileIndex to back up its data. On systems below API 26 it also starts DetectorService when
 * at least one app is locked. The next screen then depends on whether the logininfo table has a
 * row, and after that on the secret door and lock type preferences, checked in that order.
 */
package kk.filelock;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import kk.applock.lock_ui.AppLockManager;
import kk.applock.services.DetectorService;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;
import kk.locker.LockedFileIndex;
import app.settings.SecretDoorForceCloseActivity;
import app.settings.SecretDoorFullViewActivity;

/**
 * Splash screen of the app. Opens the welcome screen when no login
 * has been stored yet, otherwise the configured secret door screen,
 * the pattern login or the login screen.
 */
public class SplashScreen extends BaseActivity{

    private LockedFileDatabase dbHelper;

    @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.splashxml);

          //init app folder
          StorageUtils.createStorageDirs();

          LockedFileIndex.getInstance(this).backupData();

          //service start
          if(Build.VERSION.SDK_INT < 26) {
              if (AppLockManager.getInstance(this).getLockedAppCount() > 0) {
                  Logger.i("start service");
                  startService(new Intent(this, DetectorService.class));
              }
          }

          // The helper must exist before hasLoginInfo runs, since that query goes through it.
          dbHelper = new LockedFileDatabase(this);

          Intent intent;

          if(hasLoginInfo()){

              // When the secret door is on, it takes priority over the lock type. Value 1 shows
              // the empty gallery screen, 2 the loading screen, and 3 the force-close screen
              // without a transition animation. Any other value, or the door being off, falls
              // through to the lock type checks.
              if(preferences.getBoolean("secret_door_onoff", false) &&
                      preferences.getInt("secret_door_value", 0) == 1){

                  //Load empty gallery screen
                  intent = new Intent(this, SecretDoorFullViewActivity.class);
                  intent.putExtra("title", getString(R.string.empty_gallery_screen));
                  intent.putExtra("type", SecretDoorFullViewActivity.ScreenType.EMPTY_GALLERY_SCREEN);
                  intent.putExtra("fromSettings", false);
                  startActivity(intent);

              }else if (preferences.getBoolean("secret_door_onoff", false) &&
                      preferences.getInt("secret_door_value", 0) == 2) {

                  //Display loading screen
                  intent = new Intent(this, SecretDoorFullViewActivity.class);
                  intent.putExtra("title", getString(R.string.loading_screen));
                  intent.putExtra("type", SecretDoorFullViewActivity.ScreenType.LOADING_SCREEN);
                  intent.putExtra("fromSettings", false);
                  startActivity(intent);

              }else if(preferences.getBoolean("secret_door_onoff", false) &&
                      preferences.getInt("secret_door_value", 0) == 3){

                  startActivity(new Intent(this, SecretDoorForceCloseActivity.class));
                  overridePendingTransition(0, 0);

              } else if (preferences.getString("locktype", getString(R.string.disable)).equals(getString(R.string.enable))){

                  char[] storedPattern = FileOps.loadPattern(SplashScreen.this);

                  Intent resolveIntent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity.class);
                  resolveIntent.putExtra(LoginPatternActivity.EXTRA_PATTERN, storedPattern);
                  startActivityForResult(resolveIntent, 2);

              }else{
                  //Normal behaviour
                  intent = new Intent(this, LoginActivity.class);
                  startActivity(intent);
              }
          }else{
              intent = new Intent(this, WelcomeActivity.class);
              startActivity(intent);
          }

          finish();

     }

    /**
     * Returns true when the logininfo table has at least one row. Any exception during the query
     * is logged and leaves the result false, which sends the user to the welcome screen.
     */
    private boolean hasLoginInfo(){
        boolean status = false;
        SQLiteDatabase database = dbHelper.helper.getReadableDatabase();

        try {

            String query = "select * from logininfo";
            Cursor cursor = database.rawQuery(query,null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                status = true;
            }

            cursor.close();
            database.close();

        } catch (Exception e) {
            Log.i("Error", e.toString());
        }

        return status;

    }

}
