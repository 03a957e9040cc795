/*
 * Replaces the stored numeric password in the logininfo table. onCreate reads the current password
 * with hasSavedPassword, then updateLayout sizes and builds a 4x3 keypad whose buttons share a
 * PasswordKeyClickListener holding this activity. handleEntry moves through a step counter: step 1
 * checks the typed text against the saved password, and step 2 takes the new password twice and
 * stores it when both entries match. The keypad is rebuilt on configuration changes, and
 * finishOnPause makes a trip to the background close the screen with result 1234 unless back was
 * pressed.
 */
package kk.filelocker.commonui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import inno.filelocker.R;

import java.text.DateFormat;
import java.util.Date;

import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;
import valtavio.commonutils.DeviceUtils;

public class PasswordChangeActivity extends ToolbarActivity {

	TextView displayText;

	EditText passwordInput;

	/**
	 * 1 while the old password is awaited, 2 once it has matched; nothing here sets it back to 1.
	 */
	int step;

	/**
	 * Text handleEntry checks; it clears this after every outcome and mirrors it into
	 * passwordInput.
	 */
	String input;

	private LockedFileDatabase dbHelper;

	/**
	 * First typing of the new password during step 2; null or empty means the first entry is still
	 * pending.
	 */
	private String firstEntry;

	/**
	 * Column 0 of the first logininfo row, read by hasSavedPassword; left null when the table has
	 * no rows or the query throws.
	 */
	private String savedPassword;

	/**
	 * Indexed by nextButtonId - 1 in the row-major order of createKeyButtons: row 0 is 1 2 3, row
	 * 1 is 4 5 6, row 2 is 7 8 9, row 3 is backspace 0 ok. Its 12 entries match the 12 buttons.
	 */
	private int[] keyImages = {R.drawable.one_button, R.drawable.two_button,
			R.drawable.three_button, R.drawable.four_button,
			R.drawable.five_button, R.drawable.six_button,
			R.drawable.seven_button, R.drawable.eight_button,
			R.drawable.nine_button, R.drawable.backspace_button,
			R.drawable.zero_button, R.drawable.ok_button };

	private DisplayMetrics screenMetrics;

	/**
	 * Pixel gap placed before each column and before each row of keys.
	 */
	private int keyMargin;

	/**
	 * 1-based number of the next key, used both as its tag and as its image index; it must be 1
	 * before each rebuild or the index runs past keyImages.
	 */
	private int nextButtonId;

	private RelativeLayout keyContainer;

	private int buttonWidth;

	private int buttonHeight;

	/**
	 * Set in onStart and onPause, cleared by onBackPressed so a deliberate back does not report
	 * result 1234.
	 */
	private boolean finishOnPause;

	private LinearLayout fullContainer;

	private LinearLayout topContainer;

	private LinearLayout bottomContainer;

	private SharedPreferences prefs;

	private int screenSizeClass;

	private DisplayMetrics metrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Theme.applyTheme(this, prefs);

		setContentView(R.layout.password_change_activity);

		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		passwordInput = (EditText) findViewById(R.id.editPwd);
		displayText = (TextView) findViewById(R.id.txtDisplay);

		fullContainer = (LinearLayout) findViewById(R.id.full_container);
		topContainer = (LinearLayout) findViewById(R.id.top_container);
		bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);

		dbHelper = new LockedFileDatabase(this);

		screenMetrics = getResources().getDisplayMetrics();

		input = "";

		// The return value is ignored; the call is made to fill savedPassword.
		hasSavedPassword();

		displayText.setText(getString(R.string.enter_old_password));

		step = 1;

		updateLayout();

	}

	// Step 1 checks the old password, step 2 takes the new one twice
	final void handleEntry() {

		// On step 2 the first test fails, whatever the text is, because of the step check, so
		// control goes on to the step 2 branch.
		if (savedPassword.equals(input) && step == 1) {
			step++;
			displayText.setText(getString(R.string.create_password_4_8));
			input = "";
			passwordInput.setText(input);

		} else if (step == 2) {
			// TextUtils.isEmpty treats null and "" alike, so both the initial null and the reset
			// to "" mean the next entry is the first one.
			if (TextUtils.isEmpty(firstEntry)) {
				firstEntry = input;
				input = "";
				passwordInput.setText(input);
				displayText.setText(getString(R.string.re_enter_password));
			} else {

				// Both entries match: the table is cleared before the insert, so logininfo ends
				// with one row holding the new password and its time stamp.
				if (firstEntry.equals(input)) {

					// Time stamp formatted with the default locale's date and time style.
					String datetxt = DateFormat.getDateTimeInstance()
							.format(new Date());

					dbHelper.deleteAllRows("logininfo");
					ContentValues values = new ContentValues();
					values.put("password", input);
					values.put("datetxt", datetxt);
					dbHelper.insertRow(values, "logininfo");
					Toast.makeText(this, getString(R.string.password_saved),
							Toast.LENGTH_LONG).show();
					finish();

				} else {
					// Mismatch: firstEntry is reset, so the user types the new password twice
					// again while step stays 2.
					Toast.makeText(this, getString(R.string.incorrect),
							Toast.LENGTH_LONG).show();
					firstEntry = "";
					input = "";
					passwordInput.setText(input);
					displayText.setText(getString(R.string.create_password_4_8));
				}
			}
		} else {
			// Reached on step 1 when the text differs from the saved password; the user is asked
			// for the old password again.
			input = "";
			passwordInput.setText(input);
			displayText.setText(getString(R.string.enter_old_password));
		}
	}

	/**
	 * Clearing the flag before finish keeps the onPause that follows from setting result 1234.
	 */
	@Override
	public void onBackPressed() {
		finishOnPause = false;
		finish();
	}

	/**
	 * Scales by the aspect ratio of R.drawable.one; inJustDecodeBounds reads only its size without
	 * decoding pixels. Example: a 200x150 image and scaledWidth 300 give ratio 0.75 and a height
	 * of 225.
	 */
	private int getScaledHeight(int scaledWidth) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		float ratio = (float) imageHeight / (float) imageWidth;

		return (int) (ratio * scaledWidth);
	}

	/**
	 * Keys are placed by absolute left and top margins inside the RelativeLayout; the tag is the
	 * 1..12 key number, which lets a shared listener tell keys apart.
	 */
	private void addKeyButton(int leftMargin, int topMargin, String tag) {

		Button key = new Button(this);
		key.setTag(nextButtonId);
		key.setBackgroundResource(keyImages[nextButtonId - 1]);
		key.setOnClickListener(new PasswordKeyClickListener(this));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		key.setLayoutParams(params);

		keyContainer.addView(key);

		nextButtonId++;
	}

	/**
	 * Returns true when logininfo has at least one row and keeps column 0 of the first row in
	 * savedPassword. An exception inside the try is logged and yields false; getReadableDatabase
	 * runs before the try, so a failure there is not caught.
	 */
	private boolean hasSavedPassword() {

		SQLiteDatabase db = dbHelper.helper.getReadableDatabase();
		String selectQuery = "select * from logininfo";
		boolean val = false;
		try {
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				savedPassword = cursor.getString(0);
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

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the screen with result 1234 once it goes to the background
		if (finishOnPause) {

			Intent i = new Intent();
			setResult(1234, i);
			finish();
		}
		finishOnPause = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		finishOnPause = true;
	}

	private void createKeyButtons() {

		// Row-major loop matching keyImages order. Example with keyMargin 4, width 100 and height
		// 80: row 2, col 1 sits at left 4*2 + 100*1 = 108 and top 4*3 + 80*2 = 172.
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 3; col++)
				addKeyButton(keyMargin * (col + 1) + buttonWidth * (col),
						keyMargin * (row + 1) + buttonHeight * (row), row + ","
								+ col);

	}

	/**
	 * Landscape puts the two containers side by side, each full height; portrait stacks them, each
	 * full width. Key width comes from the screen width in pixels, and key height follows from the
	 * drawable's ratio. When screenSizeClass is not 1, 2 or 3, the sizes keep their earlier
	 * values, which are 0 on the first call.
	 */
	private void updateLayout() {

		screenSizeClass = StorageUtils.getDpiScale(this);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (DeviceUtils.isLandscape()) {

			fullContainer.setOrientation(LinearLayout.HORIZONTAL);
			topContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
			topContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
			bottomContainer.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
			bottomContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

			if (screenSizeClass == 1) {
				keyMargin = 4;
				// Integer division runs first: a width of 1280 gives 1280 / 2 = 640, then 640 /
				// 3.5 = 182.86, truncated to 182.
				buttonWidth = (int) (metrics.widthPixels / 2 / 3.5f);
				buttonHeight = getScaledHeight(buttonWidth);
			} else if (screenSizeClass == 2) {

				keyMargin = 4;
				buttonWidth = (int) (((float) metrics.widthPixels / 3.5f));
				buttonHeight = getScaledHeight(buttonWidth);

			} else if (screenSizeClass == 3) {

				keyMargin = 4;
				buttonWidth = (int) (((float) metrics.widthPixels / 3.5f));
				buttonHeight = getScaledHeight(buttonWidth);

			}

		} else {

			fullContainer.setOrientation(LinearLayout.VERTICAL);
			topContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			topContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			bottomContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			bottomContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

			if (screenSizeClass == 1) {

				keyMargin = 4;
				buttonWidth = (int) ((float) metrics.widthPixels / 3.5f);
				buttonHeight = getScaledHeight(buttonWidth);

			} else if (screenSizeClass == 2) {

				keyMargin = 4;
				buttonWidth = (int) ((float) metrics.widthPixels / 3.5f);
				buttonHeight = getScaledHeight(buttonWidth);

			} else if (screenSizeClass == 3) {

				keyMargin = 4;
				buttonWidth = (int) ((float) metrics.widthPixels / 3.5f);
				buttonHeight = getScaledHeight(buttonWidth);

			}

		}

		// The counter is reset and the old keys removed before the keys are recreated, so tags and
		// image indices start again at 1 and keys do not pile up.
		nextButtonId = 1;
		keyContainer.removeAllViews();
		createKeyButtons();

		fullContainer.requestLayout();
	}

	/**
	 * Rebuilds the keypad with the new orientation and screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateLayout();
	}

}
