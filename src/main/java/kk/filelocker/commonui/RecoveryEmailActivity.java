/*
 * Collects a recovery e-mail address and saves it in the default preferences under
 * "recovery_mail". The screen lists addresses from StorageUtils.getDeviceEmails, and the same list
 * is given to the adapter and the click listener. The done action accepts the typed text only when
 * it is non-empty and matches Patterns.EMAIL_ADDRESS. Opened with the "coming_from" extra, the
 * field is prefilled with the saved address and back works; otherwise back does nothing.
 */
package kk.filelocker.commonui;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import inno.filelocker.R;

import java.util.ArrayList;

import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;

public class RecoveryEmailActivity extends ToolbarActivity {

	private SharedPreferences prefs;

	EditText emailInput;
	private ListView mailIdsList;

	Typeface typeface;

	private TextView vggg;

	/**
	 * True whenever the intent carries the "coming_from" extra, whatever its value.
	 */
	private boolean comingFrom;

	private TextView titleText1;

	private TextView titleText2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Theme.applyTheme(this, prefs);

		setContentView(R.layout.recovery_email_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		setTitle(getString(R.string.recovery_email));
		emailInput = (EditText) findViewById(R.id.email_edittext);
		mailIdsList = (ListView) findViewById(R.id.mailids_listview);
		vggg = (TextView) findViewById(R.id.msgTxt);
		titleText1 = (TextView) findViewById(R.id.titleTxt1);
		titleText2 = (TextView) findViewById(R.id.titleTxt2);

		// Prefills with the saved address, or "" when none has been stored.
		if (getIntent().hasExtra("coming_from")) {
			comingFrom = true;
			emailInput.setText(prefs.getString("recovery_mail", ""));
		} else {
			comingFrom = false;
		}

		// The font must exist in assets under this exact name, or createFromAsset throws.
		typeface = Typeface.createFromAsset(getAssets(), "Roboto-Light_0.ttf");

		vggg.setTypeface(typeface, Typeface.NORMAL);
		titleText1.setTypeface(typeface, Typeface.BOLD);
		titleText2.setTypeface(typeface, Typeface.BOLD);

		// The adapter and the click listener get the same list, so a tapped position refers to the
		// address shown in that row.
		final ArrayList<String> listData = StorageUtils.getDeviceEmails(this);

		final MailIdAdapter dataAdapter = new MailIdAdapter(this, this,
				android.R.layout.simple_list_item_1, listData);

		mailIdsList.setAdapter(dataAdapter);

		mailIdsList
				.setOnItemClickListener(new MailIdClickListener(this, listData));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu, this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recovery_email_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_done:
			// Empty text shows its own message before the format check. Text of spaces only is not
			// empty and fails the pattern instead.
			if (!TextUtils.isEmpty(emailInput.getText())) {
				boolean valid = Patterns.EMAIL_ADDRESS.matcher(
						emailInput.getText()).matches();
				if (valid) {
					prefs.edit()
							.putString("recovery_mail",
									emailInput.getText().toString()).commit();

					finish();

				} else {
					Toast.makeText(this, getString(R.string.invalid_email),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.email_is_empty),
						Toast.LENGTH_LONG).show();
			}
			break;

		}

		// Returns true for every item, including ones the switch does not handle.
		return true;
	}

	/**
	 * Without the extra, back is swallowed, so this screen closes only after a valid address is
	 * saved.
	 */
	@Override
	public void onBackPressed() {

		// Back only works when the screen was opened to edit an existing mail
		if (comingFrom) {
			super.onBackPressed();
		}
	}

}
