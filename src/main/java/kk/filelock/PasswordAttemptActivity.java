/*
 * Shows a lockout screen after repeated wrong password entries and counts down the rest of the
 * wait before sending the user back to a login screen. In onCreate, the saved attempt state
 * supplies the last update time and the previous lockout level, which together give the countdown
 * length. A CountDownTimer updates the timer text each second, and when it ends it opens either
 * the pattern check or the password login, depending on the "locktype" preference. The
 * forgot-password button reads the stored password from the "logininfo" table and hands it to the
 * recovery screen, but only when a recovery mail address is saved.
 */
package kk.filelock;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import inno.filelocker.R;

import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.PasswordAttempts;
import valtavio.commonutils.PrefUtils;
import valtavio.commonutils.FontHolder;

public class PasswordAttemptActivity extends BaseActivity {
	private TextView timerText;
	private TextView messageText;
	private String savedPassword;
	private RelativeLayout adContainer;

	private LockedFileDatabase dbHelper;

	/**
	 * Reads the first column of the first "logininfo" row into savedPassword and returns whether
	 * any row existed; any exception is logged and gives false.
	 */
	private boolean hasSavedPassword() {
		SQLiteDatabase db = dbHelper.helper.getReadableDatabase();
		boolean foundRows = false;

		try {

			Cursor myCursor = db.rawQuery("select * from logininfo", null);

			if (myCursor.getCount() > 0) {

				myCursor.moveToFirst();
				savedPassword = myCursor.getString(0);
				foundRows = true;
			}

			myCursor.close();
			db.close();

		} catch (Exception e) {
			Log.i("Error", e.toString());
		}
		return foundRows;
	}

	public void forgot_password_clicked(View clickedButton) {
		String emailTo = preferences.getString("recovery_mail", "");
		// Without a saved recovery address there is nothing to send to, so a dialog explains this
		// and the method stops before reading the password.
		if (TextUtils.isEmpty(emailTo)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.Info));
			builder.setMessage(getString(R.string.sorry_you_are_not_register_mailid));
			builder.setPositiveButton(getString(R.string.Ok), null);
			builder.create();
			builder.show();
			return;
		}

		// The return value is ignored; this call is only here to fill savedPassword, which stays
		// null if the table has no row.
		hasSavedPassword();
		Intent i = new Intent(PasswordAttemptActivity.this, PasswordRecoverySendActivity.class);
		i.putExtra("password", savedPassword);
		startActivity(i);

	}

	/**
	 * Left empty so the back key does nothing, and the screen stays until the countdown finishes.
	 */
	@Override
	public void onBackPressed() {

	}

	private PasswordAttempts attemptTracker = new PasswordAttempts();
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_attempt_activity);

		// set the timer text, the text gives the remaining time to turn back to
		// log in screen.
		timerText = (TextView) findViewById(R.id.text_timer);
		// set the message per the number of incorrect entries.
		messageText = (TextView) findViewById(R.id.text_msg);

		adContainer = (RelativeLayout) findViewById(R.id.adContainer);

		dbHelper = new LockedFileDatabase(this);

		timerText.setTypeface(FontHolder.getTypeface());
		messageText.setTypeface(FontHolder.getTypeface());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The ad container gets about 91% of the screen width, e.g. 1080 px / 1.1 = 981.8,
		// truncated to 981.
		int adWidth = (int) ((dm.widthPixels) / 1.1f);

		PrefUtils.setAdContainerWidth(PasswordAttemptActivity.this, adContainer, adWidth);

		// load returns the persisted attempt state, which replaces the freshly constructed
		// placeholder.
		attemptTracker = attemptTracker.load(this);

		long time = attemptTracker.getLastUpdated();
		// Get current time
		long currentTime = System.currentTimeMillis();
		// Elapsed milliseconds since the attempts were last updated; each level below subtracts
		// this from its full wait. For example, a MEDIUM level updated 15 s ago gives 40000 -
		// 15000 = 25000 ms left.
		long different = currentTime - time;
		if (attemptTracker.getPreviousLevel() == PasswordAttempts.AttemptLevel.NORMAL) {
			different = 20 * 1000l - different;
		}
		else if (attemptTracker.getPreviousLevel() == PasswordAttempts.AttemptLevel.MEDIUM) {
			different = 40 * 1000l - different;
		}
		else if (attemptTracker.getPreviousLevel() == PasswordAttempts.AttemptLevel.HIGH) {
			different = 60 * 1000l - different;
		}
		else if (attemptTracker.getPreviousLevel() == PasswordAttempts.AttemptLevel.VERY_HIGH) {
			different = 120 * 1000l - different;
		}

		// Ticks once per second. A remainder of zero or less makes CountDownTimer call onFinish
		// right away.
		timer = new CountDownTimer(different, 1000) {
			public void onFinish() {
				// On finish bring the user to log in screen.
				if (preferences.getString("locktype", getString(R.string.disable))
						.equals(getString(R.string.enable))) {
					char[] pattern = FileOps.loadPattern(PasswordAttemptActivity.this);

					Intent intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null,
							PasswordAttemptActivity.this, LoginPatternActivity.class);
					intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);
					startActivityForResult(intent, 0);

				}
				else {
					Intent i = new Intent(PasswordAttemptActivity.this, LoginActivity.class);
					startActivity(i);
				}
				// Closes the lockout screen in both branches so it does not stay behind the login
				// screen.
				finish();
			}

			public void onTick(long millisUntilFinished) {
				// update the timer text view
				timerText.setText(attemptTracker.formatDuration(millisUntilFinished));
			}
		};

		timer.start();

		// Lockout text of at most two characters is labelled seconds, and longer text is labelled
		// minutes.
		String message = "That's " + attemptTracker.getTotalAttempts() + " incorrect entries "
				+ "in a row.\nPlease wait " + attemptTracker.getLockoutText()
				+ (attemptTracker.getLockoutText().length() > 2 ? " minutes" : " seconds")
				+ " before you try again.\n" + "(We do this for security purpose.)";

		messageText.setText(message);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onFinish cannot open a login screen after this activity is gone.
		timer.cancel();
	}
}
