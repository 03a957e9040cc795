/*
 * Lets the user change the numeric login password in three steps: enter the old password, enter a
 * new one of 4 to 8 digits, then enter it again. A 4×3 grid of key buttons is built in code and
 * sized from the screen width, density class and orientation, and it is rebuilt on each
 * configuration change. Key presses append to inputPassword, and refreshDisplay keeps one dot per
 * digit. The next button calls submitPassword, which checks the length and passes the entry to
 * verifyEntry; passwordStage and newPassword carry state across entries. When the confirmation
 * matches, the "logininfo" table is cleared and a single row with the new password and a timestamp
 * is written.
 */
package kk.filelock;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import inno.filelocker.R;

import java.text.DateFormat;
import java.util.Date;

import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;

public class PasswordChangeActivity extends BaseActivity {

	private DisplayMetrics metrics;

	private TextView nextButton;
	private LinearLayout passcodeDisplay;
	private RelativeLayout keyContainer;
	private TextView displayText;
	private int buttonWidth;
	private int buttonHeight;
	private int screenSizeType;
	/**
	 * Indexed by button tag minus one, so tag 10 is the quit key, tag 11 is zero and tag 12 is
	 * backspace, matching the cases in PinKeyListener.
	 */
	private int[] buttonDrawables = { R.drawable.one_button, R.drawable.two_button, R.drawable.three_button,
			R.drawable.four_button, R.drawable.five_button, R.drawable.six_button, R.drawable.seven_button,
			R.drawable.eight_button, R.drawable.nine_button, R.drawable.login_quit_button, R.drawable.zero_button,
			R.drawable.backspace_button };

	private int buttonMargin;
	private int buttonCounter;

 
	private LockedFileDatabase dbHelper;
	private String newPassword;
	private String inputPassword;
	private String storedPassword;
	private int passwordStage;

	/* Calculates the height of buttons using scaling */
	private int getButtonHeight(int buttonWidth) {
		// Decodes only the bounds of the digit image to get its height-to-width ratio. For
		// example, a 100 px wide, 120 px high image with buttonWidth 300 gives height 360.
		BitmapFactory.Options dimensions = new BitmapFactory.Options();
		dimensions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.one, dimensions);
		float buttonRatio = (float) dimensions.outHeight / (float) dimensions.outWidth;
		return (int) (buttonRatio * buttonWidth);
	}

	private void addKeyButton(int left, int top, String tag) {
		final Button button = new Button(this);

		// The tag is the running counter from 1 to 12. PinKeyListener reads it back to tell which
		// key was pressed.
		button.setTag(buttonCounter);
		button.setBackgroundResource(buttonDrawables[buttonCounter - 1]);
		button.setOnClickListener(new PinKeyListener());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params.leftMargin = left;
		params.topMargin = top;
		button.setLayoutParams(params);

		keyContainer.addView(button);

		buttonCounter++;
	}

	/**
	 * Chooses button width and margin per density class and orientation. Density values outside 1
	 * to 3 leave the earlier sizes in place.
	 */
	private void layoutKeypad() {
		screenSizeType = StorageUtils.getDpiScale(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (DeviceUtils.isLandscape()) {
			switch (screenSizeType) {
				case 1:
					buttonMargin = 4;
					// The integer division happens first, e.g. width 1920 gives 960 / 3.8 = 252.6,
					// truncated to 252 px.
					buttonWidth = (int) ((metrics.widthPixels / 2) / 3.8f);
					buttonHeight = getButtonHeight(buttonWidth);
					break;

				case 2:
					buttonMargin = 4;
					buttonWidth = (int) ((metrics.widthPixels / 3.5f));
					buttonHeight = getButtonHeight(buttonWidth);
					break;
				case 3:
					buttonMargin = 4;
					buttonWidth = (int) ((metrics.widthPixels / 2) / 4f);
					buttonHeight = getButtonHeight(buttonWidth);
					break;
			}
		}
		else {
			switch (screenSizeType) {
				case 1:
					buttonMargin = 4;
					buttonWidth = (int) ((metrics.widthPixels / 3.5f));
					buttonHeight = getButtonHeight(buttonWidth);
					break;
				case 2:
					buttonMargin = 4;
					buttonWidth = (int) ((metrics.widthPixels / 3.5f));
					buttonHeight = getButtonHeight(buttonWidth);
					break;
				case 3:
					buttonMargin = 4;
					buttonWidth = (int) ((metrics.widthPixels / 5f));
					buttonHeight = getButtonHeight(buttonWidth);
					break;
			}
		}
		// Resetting the counter and clearing the container before rebuilding makes tags start
		// again at 1 and keeps keys from being added twice after a rotation.
		buttonCounter = 1;
		keyContainer.removeAllViews();

		createKeyGrid();
	}

	/**
	 * Loads the current password from the first column of the first "logininfo" row into
	 * storedPassword, which verifyEntry compares against in stage 1.
	 */
	private boolean hasSavedPassword() {
		SQLiteDatabase db = dbHelper.helper.getReadableDatabase();
		boolean foundRows = false;

		try {

			Cursor myCursor = db.rawQuery("select * from logininfo", null);

			if (myCursor.getCount() > 0) {

				myCursor.moveToFirst();
				storedPassword = myCursor.getString(0);
				foundRows = true;
			}

			myCursor.close();
			db.close();

		} catch (Exception e) {
			Log.i("Error", e.toString());
		}
		return foundRows;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		layoutKeypad();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change_activity);

		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		passcodeDisplay = (LinearLayout) findViewById(R.id.passcode_display);
		displayText = (TextView) findViewById(R.id.txtDisplay);
		nextButton = (TextView) findViewById(R.id.bottom_next_button);
		dbHelper = new LockedFileDatabase(this);

		inputPassword = "";
		// storedPassword must be loaded before any entry is verified.
		hasSavedPassword();

		displayText.setText(getString(R.string.enter_old_password));
		passwordStage = 1;

		layoutKeypad();

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitPassword();
			}
		});

		// Animators with no target: LayoutTransition applies them to each dot view, scaling it
		// from 0 to 1 when it appears and from 1 to 0 when it disappears, over 200 ms.
		Animator animOut, animIn;
		PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
		PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
		animOut = ObjectAnimator.ofPropertyValuesHolder((Object) null, pvhX1, pvhY1);
		animOut.setDuration(200);

		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
		animIn = ObjectAnimator.ofPropertyValuesHolder((Object) null, pvhX, pvhY);
		animIn.setDuration(200);

		LayoutTransition transitioner = new LayoutTransition();
		transitioner.setAnimator(LayoutTransition.APPEARING, animIn);
		transitioner.setAnimator(LayoutTransition.DISAPPEARING, animOut);
		transitioner.setDuration(200);
		transitioner.setStartDelay(LayoutTransition.APPEARING, 0);
		transitioner.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
		transitioner.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
		passcodeDisplay.setLayoutTransition(transitioner);
	}

	private void createKeyGrid() {
		int left = 0;
		int top = 0;
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 3; c++) {
				// Each column is offset by the widths before it plus one margin per column. For
				// example, with width 300 and margin 4, column 2 starts at 600 + 12 = 612.
				left = c * buttonWidth;
				left = left + buttonMargin * (c + 1);
				top = r * buttonHeight;
				top = top + buttonMargin * (r + 1);

				addKeyButton(left, top, r + "," + c);
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Any pause while the flag is set, such as leaving the app, closes this screen with result
		// code 1234. The flag is then set again, ready for the next pause.
		if (finishOnPause) {
			setResult(1234, new Intent());
			finish();
		}
		finishOnPause = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		finishOnPause = true;
	}

	/**
	 * This method validates the entry with the previous entry.
	 */
	private void verifyEntry() {
		// Stage 1 moves on only when the old password matches. A wrong entry falls through to the
		// final branch, which shows the wrong-password text.
		if (storedPassword.equals(inputPassword) && passwordStage == 1) {
			passwordStage++;
			displayText.setText(getString(R.string.create_password_4_8));
			inputPassword = "";
			refreshDisplay();
		}
		else {
			// An empty newPassword in stage 2 means this is the first entry of the new password,
			// so it is stored and a re-entry is asked for.
			if (passwordStage == 2 && TextUtils.isEmpty(newPassword)) {
				newPassword = inputPassword;
				displayText.setText(getString(R.string.re_enter_password));
				inputPassword = "";
				refreshDisplay();
			}
			else if (passwordStage == 2 && newPassword.equals(inputPassword)) {
				String datetxt = DateFormat.getDateTimeInstance().format(new Date());
				// Deleting every row first leaves exactly the one new row in "logininfo".
				dbHelper.deleteAllRows("logininfo");
				ContentValues cv = new ContentValues();
				cv.put("password", inputPassword);
				cv.put("datetxt", datetxt);
				dbHelper.insertRow(cv, "logininfo");
				Toast.makeText(PasswordChangeActivity.this, getString(R.string.password_saved), Toast.LENGTH_LONG).show();

				finish();
			}
			else if (passwordStage == 2 && !TextUtils.isEmpty(newPassword) && !newPassword.equals(inputPassword)) {
				Toast.makeText(PasswordChangeActivity.this, getString(R.string.incorrect), Toast.LENGTH_LONG).show();
				newPassword = "";
				inputPassword = "";
				refreshDisplay();
				displayText.setText(getString(R.string.create_password_4_8));
			}
			else {
				inputPassword = "";
				refreshDisplay();
				displayText.setText(getString(R.string.wrong_password));
			}
		}
	}

	/**
	 * This method displays passcode dots.
	 */
	private void refreshDisplay() {
		// Adds or removes at most one dot per call. This is enough because each key press changes
		// the length by one; e.g. input "123" with 2 dots adds a third. Empty input removes every
		// dot.
		if (inputPassword.length() == 0) {
			passcodeDisplay.removeAllViews();
		}
		else if (inputPassword.length() > passcodeDisplay.getChildCount()) {
			ImageView digitDash = new ImageView(this);
			digitDash.setImageResource(R.drawable.dot);
			digitDash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			passcodeDisplay.addView(digitDash);
		}
		else if (inputPassword.length() < passcodeDisplay.getChildCount()) {
			passcodeDisplay.removeViewAt(passcodeDisplay.getChildCount() - 1);
		}
	}

	@Override
	public void onBackPressed() {
		// Clearing the flag before finish keeps onPause from setting result 1234 on a normal back
		// exit.
		finishOnPause = false;
		finish();
	}

	/**
	 * Validate the input digits and submit/navigate next.
	 */
	public void submitPassword() {
		// Only 4 to 8 digits reach verifyEntry. Shorter input is cleared, and in stage 2 the
		// create prompt is shown again.
		if (inputPassword.length() > 3) {
			if (inputPassword.length() > 8) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
				passcodeDisplay.startAnimation(animation);
			}
			else {
				verifyEntry();
			}
		}
		else {
			inputPassword = "";
			refreshDisplay();
			if (passwordStage == 2) {
				displayText.setText(getString(R.string.create_password_4_8));
			}

		}

	}

	class PinKeyListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Tags are set as Integers in addKeyButton, so the string form parses back to 1 to 12.
			int input = Integer.parseInt(view.getTag().toString());

			switch (input) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					// At 8 digits further digits are refused and the dots fade in as feedback; the
					// early return also skips refreshDisplay.
					if (inputPassword.length() >= 8) {
						Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
								android.R.anim.fade_in);
						passcodeDisplay.startAnimation(animation);
						return;
					}
					else {
						inputPassword = inputPassword + input;
					}
					break;
				case 11:
					if (inputPassword.length() >= 8) {
						Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(),
								android.R.anim.fade_in);
						passcodeDisplay.startAnimation(animation1);
						return;
					}
					else {
						inputPassword = inputPassword + '0';
					}
					break;
				// Backspace drops the last digit and does nothing on empty input.
				case 12:
					if (inputPassword.length() > 0) {
						inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
					}
					break;
				// The quit key behaves like back, leaving without changing the password.
				case 10:
					onBackPressed();
					break;
			}
			refreshDisplay();
		}
	}
}
