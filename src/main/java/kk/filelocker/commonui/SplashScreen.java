/*
 * Splash screen: on Android 5.0 and later it draws a white status bar, then shows the splash
 * layout and starts a SplashThread that holds this activity. hasLoginInfo is package-visible and
 * reports whether the logininfo table has any row.
 */
package kk.filelocker.commonui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import inno.filelocker.R;

import valtavio.commonutils.LockedFileDatabase;

public class SplashScreen extends ToolbarActivity {
	private Thread splashThread;

	private LockedFileDatabase dbHelper;

	boolean initialized;

	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// setStatusBarColor exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			// The status bar color set on the next line takes effect only while this flag is set.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
		}
		
		setContentView(R.layout.splashxml);

		dbHelper = new LockedFileDatabase(this);

		splashThread = new SplashThread(this);

		splashThread.start();
	}

	/**
	 * True when logininfo has at least one row. A query failure inside the try is logged and gives
	 * false; an exception from getReadableDatabase, which runs before the try, is not caught.
	 */
	final boolean hasLoginInfo() {
		SQLiteDatabase db = dbHelper.helper.getReadableDatabase();

		String selectQuery = "select * from logininfo";
		boolean val = false;
		try {
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				val = true;
			} else {
				val = false;
			}

			cursor.close();
			db.close();
		} catch (Exception th) {
			Log.i("Error", th.toString());

		}

		return val;
	}

}
