/*
 * Offers to mail the password passed in the "password" extra to the user's recovery address. The
 * "last_mail_sent" preference holds a millisecond timestamp; within ten minutes of it, the OK
 * button is hidden and an already-sent message is shown. Otherwise OK starts a SendPasswordTask
 * with the preferences and password, as long as a network is available.
 */
package kk.filelock;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import kk.androidutils.InstanceMessageUtils;
import valtavio.commonutils.PrefUtils;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.FontHolder;

public class PasswordRecoverySendActivity extends BaseActivity {

	private Button okButton;
	private String recoveryPassword;

	private TextView titleText;
	private TextView messageText;

	private RelativeLayout adContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_recovery_send_activity);

		titleText = (TextView) findViewById(R.id.text_title);
		messageText = (TextView) findViewById(R.id.text_msg);
		okButton = (Button) findViewById(R.id.ok_button);
		adContainer = (RelativeLayout) findViewById(R.id.adContainer);

		// May be null when the caller found no stored password.
		recoveryPassword = getIntent().getStringExtra("password");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int adWidth = (int) ((dm.widthPixels) / 1.1f);

		PrefUtils.setAdContainerWidth(PasswordRecoverySendActivity.this, adContainer, adWidth);

		messageText.setTypeface(FontHolder.getTypeface());
		titleText.setTypeface(FontHolder.getTypeface());
		okButton.setTypeface(FontHolder.getTypeface());
		
		// An empty or missing timestamp means no mail has been sent yet, so sending is offered
		// right away.
		if(preferences.getString("last_mail_sent", "").length()>0){
			long time =Long.parseLong( preferences.getString("last_mail_sent", ""));
			// Get current time
			long currentTime = System.currentTimeMillis();
			long different = currentTime - time;
			Logger.i("different :: "+different);
			// 10 * 60 * 1000 = 600000 ms. For example, a mail sent 4 minutes ago gives 240000,
			// which is under the limit, so OK stays hidden.
			if(different < 10*60*1000){
				messageText.setText(R.string.your_pin_has_been_sent_already);
				okButton.setVisibility(View.GONE);
			}
			else{
				messageText.setText(getString(R.string.forgot_password_string));
				okButton.setVisibility(View.VISIBLE);
			}
		}else{
			messageText.setText(getString(R.string.forgot_password_string));
			okButton.setVisibility(View.VISIBLE);
		}
		

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a network, the task is not started and only a toast is shown.
				if (StorageUtils.isNetworkAvailable((Context) PasswordRecoverySendActivity.this)) {

					new SendPasswordTask(PasswordRecoverySendActivity.this, preferences, recoveryPassword).execute();
				}
				else {
					InstanceMessageUtils.showToast(PasswordRecoverySendActivity.this, getString(R.string.no_internet_connection));
				}

			}
		});
	}

}
