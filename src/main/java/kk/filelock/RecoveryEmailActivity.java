/*
 * Asks for a recovery email address, checks it against the platform email pattern and stores it in
 * shared preferences under recovery_mail. The coming_from extra selects the mode. With it, the
 * screen shows a toolbar, prefills the saved address and just finishes after saving. Without it,
 * the toolbar is hidden, back is ignored and saving opens FileLockMainActivity. A list of the
 * device's account emails, filled once GET_ACCOUNTS is available, lets the user pick an address by
 * tapping it.
 */
package kk.filelock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import java.util.ArrayList;

import valtavio.commonutils.FontHolder;
import valtavio.commonutils.StorageUtils;

public class RecoveryEmailActivity extends BaseActivity{

    private Toolbar toolbar;
    private EditText emailEditText;
    private ListView emailListView;
    private TextView messageView, titleTxt1, titleTxt2;
    private LinearLayout passwordIndicatorLayout;
    private TextView nextButton;
    private boolean isFromSettings;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_email_activity);

        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        emailEditText = (EditText) findViewById(R.id.email_edittext);
        emailListView = (ListView) findViewById(R.id.mailids_listview);
        messageView = (TextView) findViewById(R.id.msgTxt);
        titleTxt1 = (TextView) findViewById(R.id.titleTxt1);
        titleTxt2 = (TextView) findViewById(R.id.titleTxt2);

        messageView.setTypeface(FontHolder.getTypeface());
        titleTxt1.setTypeface(FontHolder.getTypeface());
        titleTxt2.setTypeface(FontHolder.getTypeface());

        passwordIndicatorLayout = (LinearLayout) findViewById(R.id.password_set_indicate_layout);
        nextButton = (TextView) findViewById(R.id.bottom_next_button);

        if(getIntent().hasExtra("coming_from")){

            isFromSettings = true;

            titleView = (TextView) findViewById(R.id.topbar_title);
            titleView.setTypeface(FontHolder.getTypeface());
            /*
            * Actionbar setup
            */
            setupActionBar(getSupportActionBar());
            titleView.setText(getString(R.string.recovery_email));

            // The saved address is prefilled, or the field is left empty when none was stored.
            emailEditText.setText(preferences.getString("recovery_mail", ""));

            passwordIndicatorLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }else{
            isFromSettings = false;

            //Remove the app title that set in the parent activity
            getSupportActionBar().setTitle("");

            passwordIndicatorLayout.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        }

        nextButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String message = "";
                // An empty field and an invalid address each end in a long toast; only a valid
                // address is saved and leaves the screen.
                if(!TextUtils.isEmpty(emailEditText.getText())){

                    boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(
                            emailEditText.getText()).matches();

                    if(isValidEmail){
                        //Save mailid to shared preferences
                        preferences.edit().putString("recovery_mail", emailEditText.getText().toString()).commit();
                        //Open main screen
                        if(!isFromSettings) {
                            Intent i = new Intent(RecoveryEmailActivity.this, FileLockMainActivity.class);
                            startActivity(i);
                        }

                        // Finishing here also applies in settings mode, where no new screen is
                        // opened and the caller comes back into view.
                        finish();
                        return;
                    }else{
                        message = getString(R.string.invalid_email);
                    }
                }else{
                    message = "Please enter your email id";
                }

                Toast.makeText(RecoveryEmailActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

        // The list is filled right away only when no runtime request is pending; otherwise
        // onRequestPermissionsResult fills it after the user grants access.
        if (requestAccountsPermission()){
            //Will be called after permission granted
        }else{
            populateEmailList();
        }

    }

    /**
     * Returns true only when running on API 23 or later without GET_ACCOUNTS granted, and in that
     * case also issues the request with code 2909. Below API 23, or with the permission held, it
     * returns false.
     */
    private boolean requestAccountsPermission(){
        boolean needsPermission = false;
        // array of required permissions.
        String[] permissions = {Manifest.permission.GET_ACCOUNTS};
        // check permissions if  android version is new


        if (Build.VERSION.SDK_INT >= 23) {

            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // Request permission if not granted
                needsPermission = true;
            }
        }
        if(Build.VERSION.SDK_INT >= 23) {

            if (needsPermission) {

                ActivityCompat.requestPermissions(this, permissions,
                        2909);
                return true;
            }
        }

        return false;
    }

    /**
     * Shows the device emails from StorageUtils as plain list rows. Tapping a row copies that
     * address into the edit field, where it still has to pass the check when the next button is
     * tapped.
     */
    private void populateEmailList(){
        //Retrieve device email lists
        final ArrayList<String> emails = StorageUtils.getDeviceEmails(this);

    // create an ArrayAdaptar from the String Array
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, emails){
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                // Get the Item from ListView
                View view = super.getView(position, convertView, parent);

                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                return view;
            }
        };
// Assign adapter to ListView

        emailListView.setAdapter(dataAdapter);

        emailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                emailEditText.setText(emails.get(position));
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {

            // Only request code 2909, the one issued in requestAccountsPermission, is handled. On
            // denial or a cancelled request the list stays empty and the address must be typed by
            // hand.
            case 2909: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Logger.i("Permission Granted");

                    populateEmailList();

                } else {

                    Logger.i("Permission Denied");

                }
            }
            break;
        }


    }

    @Override
    public void onBackPressed() {
        // Back only works in settings mode; on first run the press is ignored.
        if(isFromSettings) {
            finishOnPause = false;
            super.onBackPressed();
        }
        //Disable this for first time only
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        finishOnPause = true;
    }

    /**
     * The finish-on-pause behaviour applies only in settings mode, where leaving by any route
     * except back returns result code 1234 and closes the screen. On first run a pause leaves the
     * screen in place.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(isFromSettings) {
            if (finishOnPause) {
                Intent intent = new Intent();
                setResult(1234, intent);
                finish();
            }

            finishOnPause = true;
        }
    }
}
