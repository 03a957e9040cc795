/*
 * Shows a numeric PIN keypad that either creates a 4 to 8 digit passcode or checks the stored one,
 * for this app or for another app named by the "packagename" extra when the intent carries
 * from=outside. Twelve buttons are placed by absolute margins and tagged 1 to 12.
 * KeypadClickListener edits enteredPassword, handleWrongPassword keeps the row of dots in step
 * with its length, and checkPassword compares it with the logininfo row or runs the enter-twice
 * creation flow. A match goes through onLoginSuccess, which either opens this app's screens after
 * a storage permission check or broadcasts that the guarded package passed. Wrong entries feed a
 * PasswordAttempts tracker that is saved in onPause and can send the user to a lockout screen. An
 * optional fingerprint path builds a keystore-backed cipher in onCreate and listens between
 * onResume and onPause.
 */
package kk.filelock;

import android.Manifest;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import kk.androidutils.StoreUtils;
import kk.applock.services.DetectorService;
import valtavio.commonutils.AppLockHelper;
import valtavio.commonutils.DeviceUtils;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.PasswordAttempts;
import valtavio.commonutils.PrefUtils;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;
import app.settings.FingerprintAuthHandler;
import app.settings.IndividualSettingActivity;
import app.settings.ThemeSettingsActivity;

/**
 * The activity keeps the typed digits, the stored password and the creation state in fields, so
 * one instance serves one unlock or one password creation.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity {

    private final int keypadType = 1;
    /**
     * DPI bucket from StorageUtils.getDpiScale; only values 1, 2 and 3 set sizes, and any other
     * value leaves the previous button sizes, which are 0 on the first layout.
     */
    private int screenType;
    private DisplayMetrics displayMetrics;
    private RelativeLayout keyContainer;
    /**
     * Button size in pixels, computed from the screen width by setupKeypadLayout and used by both
     * addKeypadButton and the grid positions.
     */
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Gap in pixels between keys and around the grid; every branch of setupKeypadLayout sets it to
     * 4.
     */
    private int keyMargin;
    private LinearLayout passcodeDisplay;
    private TextView displayText;
    private TextView afterCreatePinText;
    /**
     * Digits typed so far, as a string of '0' to '9'; its length decides how many dots are shown
     * and when an automatic check runs.
     */
    private String enteredPassword;
    /**
     * First column of the first logininfo row, filled by hasStoredPassword; it stays null when no
     * password is stored, and then passwordSet is false.
     */
    private String savedPassword;
    /**
     * First of the two entries in creation mode; empty or null means the first entry is still
     * awaited.
     */
    private String firstPassword;
    /**
     * True when a stored password exists; it selects check mode over creation mode in
     * checkPassword and the key handlers.
     */
    private boolean passwordSet;
    private TextView nextButton;
    private Toolbar toolbar;
    private MenuItem patternLockItem;
    /**
     * Backgrounds indexed by button tag minus one, in row-major order: tags 1 to 9 are digits, 10
     * is bottom left, 11 is zero and 12 is bottom right. onCreate overwrites indexes 9 and 11
     * before the first layout, so tag 12 always shows backspace and tag 10 shows camera or quit.
     */
    private int[] keyDrawables = {

            R.drawable.one_button,
            R.drawable.two_button,
            R.drawable.three_button,
            R.drawable.four_button,
            R.drawable.five_button,
            R.drawable.six_button,
            R.drawable.seven_button,
            R.drawable.eight_button,
            R.drawable.nine_button,
            R.drawable.backspace_button,
            R.drawable.zero_button,
            R.drawable.ok_button};
    /**
     * Tag for the next button created; setupKeypadLayout resets it to 1, so a full build yields
     * tags 1 to 12 and stays inside keyDrawables.
     */
    private int buttonIndex;
    private ImageView backgroundImage;
    private View overlayView;
    private ImageView logoImage;
    private RelativeLayout adContainer;
    private ImageView topbarLogo;
    /**
     * False when the intent has from=outside, meaning the keypad guards the package named in the
     * "packagename" extra; true for this app's own login.
     */
    private boolean isOwnApp;
    private LinearLayout topLayout;

    private FingerprintAuthHandler fingerprintHelper;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private FingerprintManager.CryptoObject cryptoObject;

    /**
     * Both objects exist before onCreate; the tracker is replaced there by the state that
     * PasswordAttempts.load returns.
     */
    public LoginActivity() {
        intruderTracker = new PasswordAttempts();
        handler = new Handler();
    }

    /**
     * Name of the file the camera app writes into. It is static and also saved in the instance
     * state, so onActivityResult can still find it if the activity is recreated while the camera
     * is in front.
     */
    private static String currentFileName;
    /**
     * Keeps the intruder count from being raised more than once per activity instance.
     */
    private boolean intruderRecorded = false;
    /**
     * Cached names from the folderlist table; onActivityResult uses it to insert the "Camera"
     * folder row only once.
     */
    private ArrayList<String> folderNames;
    private LockedFileDatabase dbHelper;
    private PasswordAttempts intruderTracker;
    private Handler handler;

    /**
     * Reads only the image bounds, without decoding pixels, and keeps the key image's aspect
     * ratio: height = target * outHeight / outWidth. Example: a 200x150 image with target 300
     * gives (150 / 200) * 300 = 225.
     */
    private int scaleHeight(int targetSize) {
        // Only the bounds of the key image are decoded to get its aspect ratio
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
        int originalWidth = options.outWidth;
        int finalHeight = (int) (((float) options.outHeight / originalWidth) * targetSize);
        return finalHeight;
    }


    /**
     * Sizes depend on the current screen width and orientation, so the whole keypad is rebuilt on
     * each configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupKeypadLayout();
    }

    /**
     * Chooses key width from width in pixels, DPI bucket and orientation, then derives height from
     * the key image ratio. Example: portrait, bucket 1, 1080 px wide gives 1080 / 3.5 = 308 after
     * truncation. Landscape, bucket 1, 1920 px gives (1920 / 2) / 3.8 = 252, because the integer
     * halving happens before the float division.
     */
    private void setupKeypadLayout() {

        screenType = StorageUtils.getDpiScale(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (DeviceUtils.isLandscape()) {
            if (screenType == 1) {
                keyMargin = 4;
                buttonWidth = (int) ((displayMetrics.widthPixels / 2) / 3.8f);
                buttonHeight = scaleHeight(buttonWidth);
            } else if (screenType == 2) {
                buttonWidth = (int) (displayMetrics.widthPixels / 3.5f);
                keyMargin = 4;
                buttonHeight = scaleHeight(buttonWidth);
            } else if (screenType == 3) {
                keyMargin = 4;
                buttonWidth = (int) ((displayMetrics.widthPixels / 2) / 4f);
                buttonHeight = scaleHeight(buttonWidth);
            }
        } else {
            if (screenType == 1) {
                buttonWidth = (int) (displayMetrics.widthPixels / 3.5f);
                keyMargin = 4;
                buttonHeight = scaleHeight(buttonWidth);
            } else if (screenType == 2) {
                keyMargin = 4;
                buttonWidth = (int) ((displayMetrics.widthPixels) / 3.5f);
                buttonHeight = scaleHeight(buttonWidth);
            } else if (screenType == 3) {
                keyMargin = 4;
                buttonWidth = (int) ((displayMetrics.widthPixels) / 5f);
                buttonHeight = scaleHeight(buttonWidth);
            }
        }
        // Resetting the tag counter and removing the old buttons must come first; otherwise a
        // rebuild would add twelve more buttons whose tags run past 12 and past the end of
        // keyDrawables.
        buttonIndex = 1;
        keyContainer.removeAllViews();
        layoutKeypadButtons();
    }


    /**
     * Replaces folderNames with the first column of every folderlist row. Clearing first keeps
     * repeated calls from duplicating names; on a database error the exception is logged and the
     * list may be partial.
     */
    private void loadFolders() {
        folderNames.clear();
        SQLiteDatabase db = dbHelper.helper.getReadableDatabase();
        try {
            String selectQuery = "select * from folderlist";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // The do-while reads before it moves, so an empty result must be skipped to avoid
            // reading from a cursor that has no rows.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String foldername = cursor.getString(0);
                    folderNames.add(foldername);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
    }

    /**
     * Called after a correct PIN or a fingerprint match, after the attempt counter is reset. In
     * this app it opens the recovery email screen if no "recovery_mail" preference exists,
     * otherwise the main file screen. If a storage permission request has just been started, that
     * navigation waits for request code 2909 in onRequestPermissionsResult. For a guarded app it
     * reports success and closes.
     */
    private void onLoginSuccess() {

        intruderTracker.reset();
        if (isOwnApp) {
            // requestStoragePermissions returns true only when it started a system request, so
            // navigating now would leave the screen before the answer arrives.
            if(!requestStoragePermissions()){
                StorageUtils.checkSdcardWritable(preferences);
                if (!preferences.contains("recovery_mail")) {
                    startActivity(new Intent(LoginActivity.this, RecoveryEmailActivity.class));
                } else {
                    startActivity(new Intent(LoginActivity.this, FileLockMainActivity.class));
                }
                finish();
            }

        } else {

            // The broadcast carries the guarded package name taken from this activity's own
            // intent.
            sendBroadcast(new Intent().setAction("ACTION_APPLICATION_PASSED").
                    putExtra("EXTRA_PACKAGE_NAME", getIntent().getStringExtra("packagename")));
            // Sets the detector service's static polling interval to 100 ms after an unlock.
            DetectorService.pollIntervalMs = 100;
            finish();
            overridePendingTransition(0, 0);
            // new_intruder_count is raised by checkPassword when an intruder photo is taken; any
            // pending count opens the break-in alert settings screen after unlocking.
            if (preferences.getInt("new_intruder_count", 0) >= 1) {
                Intent main = new Intent(this, IndividualSettingActivity.class);
                main.putExtra("title", getString(R.string.break_in_alert));
                main.putExtra("type", MainActivity.SettingType.BREAK_ALERT);
                main.putExtra("from", "home");
                // The alert is started from an activity that has already called finish(), with
                // FLAG_ACTIVITY_NEW_TASK set on the intent.
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
            }
        }
    }

    /**
     * Fills a 4x3 grid in row-major order, so the button at row i and column j gets tag i * 3 + j
     * + 1. Left margin is (j + 1) * gap + j * width. Example: gap 4, width 308, column 2 gives 3 *
     * 4 + 2 * 308 = 628.
     */
    private void layoutKeypadButtons() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                addKeypadButton(((j + 1) * keyMargin) + (j * buttonWidth),
                        ((i + 1) * keyMargin) + (i * buttonHeight), i + "," + j);
            }
        }
    }

    /**
     * The tag set here is the only thing KeypadClickListener reads to decide what a key does.
     */
    private void addKeypadButton(int x, int y, String index) {
        Button b = new Button(this);
        b.setTag(buttonIndex);
        // buttonIndex - 1 maps tags 1 to 12 onto array indexes 0 to 11.
        b.setBackgroundResource(keyDrawables[buttonIndex - 1]);
        b.setOnClickListener(new KeypadClickListener());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth,
                buttonHeight);
        params.leftMargin = x;
        params.topMargin = y;
        b.setLayoutParams(params);
        keyContainer.addView(b);
        buttonIndex++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target name after recreation so a pending camera result can still be
        // stored.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentFileName"))
            currentFileName = savedInstanceState.getString("currentFileName");
        Logger.i("LoginActivity onCreate");

        setContentView(R.layout.login_activity);

        {
            toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
            setSupportActionBar(toolbar);
            setupActionBar(getSupportActionBar());
            setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.innorriors);
        }

        keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
        passcodeDisplay = (LinearLayout) findViewById(R.id.passcode_display);
        displayText = (TextView) findViewById(R.id.txtDisplay);
        afterCreatePinText = (TextView) findViewById(R.id.txtDisplayAfterCreatePin);
        afterCreatePinText.setVisibility(View.GONE);
        nextButton = (TextView) findViewById(R.id.bottom_next_button);
        topbarLogo = (ImageView) findViewById(R.id.imgLogo_topbar);
        topbarLogo.setVisibility(View.GONE);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        topLayout = (LinearLayout) findViewById(R.id.linear_top_layout);
        backgroundImage = (ImageView) findViewById(R.id.background_img);
        overlayView = findViewById(R.id.imageview_overlay);
        folderNames = new ArrayList<String>();
        dbHelper = new LockedFileDatabase(this);
        loadFolders();
        // When the tracker says no attempt is allowed, the lockout screen opens and finish() is
        // called. onCreate keeps running after finish(), so the rest of the setup still runs for
        // this instance.
        intruderTracker = intruderTracker.load(this);
        if (intruderTracker != null) {
            if (!intruderTracker.canAttempt()) {
                Intent main = new Intent(this, PasswordAttemptActivity.class);
                startActivity(main);
                finish();
            }
        }

        // A guarded app is identified only by these two extras; without from=outside the screen
        // acts as this app's own login.
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("outside")) {
            isOwnApp = false;
            // The app icon is loaded through the "app-icon:" scheme, with the launcher icon as
            // placeholder and on error.
            MyApplication.picasso.load("app-icon:" + getIntent().getStringExtra("packagename"))
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(logoImage);

        } else {
            isOwnApp = true;
        }

        // Chooses one of three lock screen backgrounds: a user-chosen image file, no background
        // when no resource id is stored, or a bundled drawable resource. The first and third also
        // draw a black status bar on Lollipop and later.
        if (preferences.getInt("lock_screen_theme_type", -1) == Theme.LockScreenThemeType.USER_DEFINED.ordinal()) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }

            backgroundImage.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);

            // The cache signature is the file's last-modified time, so Glide reloads the picture
            // when a new image is saved under the same path.
            DrawableRequestBuilder<File> thumbnailRequest = Glide
                    .with(this)
                    .load(new File(preferences.getString("lock_screen_theme_path", "")))
                    .signature(new StringSignature(String.valueOf(new File(preferences.getString("lock_screen_theme_path", "")).lastModified())))
                    .centerCrop();

            thumbnailRequest.into(backgroundImage);

        } else if (preferences.getInt("lock_screen_theme_resource_id", -1) == -1) {
            backgroundImage.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);

        } else {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }
            backgroundImage.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);

            DrawableRequestBuilder<Integer> thumbnailRequest = Glide
                    .with(this)
                    .load(preferences.getInt("lock_screen_theme_resource_id", -1))
                    .centerCrop();

            thumbnailRequest.into(backgroundImage);
        }

        // hasStoredPassword also fills savedPassword, which checkPassword and the auto-check in
        // KeypadClickListener need in check mode.
        if (hasStoredPassword()) {
            nextButton.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            displayText.setVisibility(View.GONE);
            passwordSet = true;
            if (isOwnApp) {
                // Index 9 is tag 10, the bottom-left key: camera inside this app, quit for a
                // guarded app.
                keyDrawables[9] = R.drawable.login_camera_button;
            } else {
                keyDrawables[9] = R.drawable.login_quit_button;
            }

            // Index 11 is tag 12, the bottom-right key, used as backspace in both modes.
            keyDrawables[11] = R.drawable.backspace_button;
        } else {
            toolbar.setVisibility(View.GONE);
            displayText.setVisibility(View.VISIBLE);
            displayText.setText(getString(R.string.create_password_4_8));
            passwordSet = false;
            keyDrawables[9] = R.drawable.login_quit_button;
            keyDrawables[11] = R.drawable.backspace_button;

            nextButton.setVisibility(View.VISIBLE);
            // Only creation mode has a submit button; in check mode a check runs by itself once
            // the typed length equals the stored length.
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onPasswordSubmitted();
                }
            });

        }
        // Both lines must follow the keyDrawables changes above, because buttons take their
        // backgrounds when they are created.
        enteredPassword = "";
        setupKeypadLayout();

        if (passwordSet) {
            // Ad area height is width / 1.3; for example 1080 px gives 830.
            final int adHeight = (int) (displayMetrics.widthPixels / 1.3f);
            // When an ad appears, the logo fades out over 100 ms, is hidden, and the ad container
            // fades in. For a guarded app the app icon then moves to the top bar.
            PrefUtils.setupAdContainer(this, adContainer, adHeight , new PrefUtils.AdCallback() {
                @Override
                public void onAdShown(View view) {
                    YoYo.with(Techniques.FadeOut)
                            .duration(100)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    logoImage.setVisibility(View.GONE);
                                    adContainer.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeIn)
                                            .duration(100)
                                            .playOn(adContainer);

                                }
                            })
                            .playOn(logoImage);

                    if (!isOwnApp) {


                        topbarLogo.setVisibility(View.VISIBLE);
                        MyApplication.picasso.load("app-icon:" + getIntent().getStringExtra("packagename"))
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher)
                                .into(topbarLogo);
                    }
                }
            });

        }

        // Fingerprint unlock needs both the "finger_lock" preference and API 23 or later; onResume
        // and onPause test the same two conditions before they use fingerprintHelper.
        if (preferences.getBoolean("finger_lock", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            fingerprintHelper = new FingerprintAuthHandler(fingerprintManager, new FingerprintAuthHandler.AuthListener() {
                @Override
                public void onSuccess() {
                    onLoginSuccess();
                }

                @Override
                public void onError(String errorMesage) {
                    Logger.i("error :: " + errorMesage);
                }
            });


            // Key creation and cipher setup failures are swallowed, so cryptoObject can stay null
            // and listening then starts with whatever value it holds.
            if (fingerprintHelper.isAvailable()) {
                try {
                    createFingerprintKey();
                    Cipher cipher = initCipher();
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                } catch (Exception e) {

                }

            }

        }

        try {

            // The passcode dots animate as they change: an added dot scales up from 0 and a
            // removed dot scales down to 0, each over 200 ms with no start delay.
            Animator shrink = ObjectAnimator.ofPropertyValuesHolder(null,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f));
            shrink.setDuration(200);

            Animator grow = ObjectAnimator.ofPropertyValuesHolder(null,
                    PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f));
            grow.setDuration(200);

            LayoutTransition transition = new LayoutTransition();
            transition.setAnimator(LayoutTransition.APPEARING, grow);
            transition.setAnimator(LayoutTransition.DISAPPEARING, shrink);
            transition.setDuration(200);
            transition.setStartDelay(LayoutTransition.APPEARING, 0);
            transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

            passcodeDisplay.setLayoutTransition(transition);
        } catch (Exception e){

        }


    }


    /**
     * The switch-to-pattern item is shown only when the intent has the "fromPatternLock" extra.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_activity_menu, menu);
        patternLockItem = menu.findItem(R.id.action_pattern_lock);
        patternLockItem.setIcon(R.drawable.ic_action_switch_pattern);
        if (getIntent().hasExtra("fromPatternLock")) {
            patternLockItem.setVisible(true);
        } else {
            patternLockItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_theme:
                startActivityForResult(new Intent(this, ThemeSettingsActivity.class), 0);
                break;
            case R.id.action_forget_bin:
                onForgotPassword();
                break;
            case R.id.action_share:
                StoreUtils.shareThisAppLink(this, getString(R.string.share_app_msg));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            // Loads the stored pattern, opens the pattern screen in compare mode with request code
            // 2, and finishes this activity right after starting it.
            case R.id.action_pattern_lock:
                char[] pattern = FileOps.loadPattern(this);
                Intent patternIntent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, this,
                        LoginPatternActivity.class);
                patternIntent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);
                startActivityForResult(patternIntent, 2);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                finish();
                break;
            case android.R.id.home:
                StoreUtils.openMoreApps(this);
                break;
        }
        return true;
    }

    /**
     * With no stored recovery address it only shows an info dialog; otherwise the saved password
     * is passed in the intent to the recovery sender screen.
     */
    private void onForgotPassword() {
        String recoveryMail = preferences.getString("recovery_mail", "");
        if (TextUtils.isEmpty(recoveryMail)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.Info));
            alert.setMessage(getString(R.string.sorry_you_are_not_register_mailid));
            alert.setPositiveButton(getString(R.string.Ok), null);
            alert.create();
            alert.show();
        } else {
            Intent i = new Intent(LoginActivity.this, PasswordRecoverySendActivity.class);
            i.putExtra("password", savedPassword);
            startActivity(i);

        }
    }

    /**
     * Creates an empty file named after the current time in milliseconds plus ".flock" in the app
     * directory and lets the camera app write the photo into it, using request code 1. If file
     * creation throws, the camera is not started.
     */
    private void launchCamera() {
        currentFileName = System.currentTimeMillis() + ".flock";
        File f = new File(StorageUtils.appDir + "/" + currentFileName);

        try {
            f.createNewFile();

            Uri uri = Uri.fromFile(f);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentFileName", currentFileName);
    }

    /**
     * For a successful camera result it makes sure the "Camera" folder row exists, then adds a
     * lockedfiles row for the captured file. For any other result, a set
     * StorageUtils.storageChecked flag is cleared and this login screen is restarted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (!folderNames.contains("Camera")) {
                ContentValues cv = new ContentValues();
                cv.put("foldername", "Camera");
                dbHelper.insertRow(cv, "folderlist");
                folderNames.add("Camera");
            }

            // Strips the extension to get the timestamp. Example: "12345.flock" gives filename
            // "12345.jpg" and datestring "12345", while fileid and lockedfilepath keep the
            // ".flock" name.
            String filetypredcstedid = currentFileName.replace(".flock", "");
            ContentValues cv = new ContentValues();
            cv.put("fileid", currentFileName);
            cv.put("filepath", StorageUtils.appDir + "/" + filetypredcstedid + ".jpg");
            cv.put("foldername", "Camera");
            cv.put("filename", filetypredcstedid + ".jpg");
            cv.put("datestring", filetypredcstedid);
            // The size is read from the .flock file the camera wrote into, not from the .jpg path
            // stored in filepath.
            long filesize = new File(StorageUtils.appDir + "/" + currentFileName).length();
            cv.put("filesize", filesize);
            cv.put("lockedfilepath", StorageUtils.appDir + "/" + currentFileName);
            dbHelper.insertRow(cv, "lockedfiles");
            Toast.makeText(this, R.string.successfully_saved, Toast.LENGTH_SHORT)
                    .show();
        } else if (StorageUtils.storageChecked) {
            StorageUtils.storageChecked = false;
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Listening starts on every resume with the cryptoObject prepared in onCreate;
     * fingerprintHelper exists only when onCreate saw the same two conditions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && preferences.getBoolean("finger_lock", false))
            fingerprintHelper.startListening(cryptoObject);
    }

    /**
     * Attempt state is saved on each pause so a lockout survives leaving the screen; fingerprint
     * listening stops to match the start in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (intruderTracker != null) {
            intruderTracker.save(intruderTracker, this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && preferences.getBoolean("finger_lock", false))
            fingerprintHelper.stopListening();
    }

    /**
     * Back goes to the home screen instead of the previous screen, and this activity finishes.
     */
    @Override
    public void onBackPressed() {
        Intent in = new Intent();
        in.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();

    }

    /**
     * Returns true when logininfo has at least one row, and stores that row's first column in
     * savedPassword. A database error is logged and false is returned.
     */
    private boolean hasStoredPassword() {
        SQLiteDatabase db = dbHelper.helper.getReadableDatabase();
        boolean hasPassword = false;
        try {
            String selectQuery = "select * from logininfo";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {
                hasPassword = true;
                cursor.moveToFirst();
                savedPassword = cursor.getString(0);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
        return hasPassword;
    }

    /**
     * In check mode a match calls onLoginSuccess, and a mismatch clears the entry, records the
     * attempt and shakes the dots; escalate() decides whether the lockout screen follows the
     * shake. In creation mode the first entry is kept and the second must equal it; a match
     * replaces every logininfo row with the new password and the current date-time.
     */
    @SuppressLint("CommitPrefEdits")
    private void checkPassword() {
        if (passwordSet) {

            if (savedPassword.equals(enteredPassword)) {
                onLoginSuccess();
            } else {
                enteredPassword = "";

                intruderTracker.recordAttempt();
                if (intruderTracker != null) {
                    if (intruderTracker.escalate()) {
                        handleWrongPassword(true, false);

                    } else {
                        intruderTracker.save(intruderTracker,this);
                        handleWrongPassword(true, true);
                    }
                } else {
                    handleWrongPassword(true, false);
                }

                intruderTracker.logState();

                // An intruder photo is tried at most once per instance, at NORMAL level and only
                // after attempts exceed the "intruder_noof_times" setting plus one. Example: with
                // the setting at 2, the photo is tried once getAttempts() is above 3.
                if (intruderTracker.getLevel() == PasswordAttempts.AttemptLevel.NORMAL &&
                        intruderTracker.getAttempts() > preferences.getInt("intruder_noof_times", 0) + 1 &&
                        !intruderRecorded) {
                    if (shouldCaptureIntruderSelfie()) {
                        intruderRecorded = true;
                        // This count is read by onLoginSuccess to show the break-in alert after
                        // the next unlock.
                        preferences.edit().putInt("new_intruder_count", preferences.getInt("new_intruder_count", 0) + 1).commit();
                    }
                }

            }

        } else {
            // creating new password
            if (TextUtils.isEmpty(firstPassword)) {
                // The entry is cleared so the second entry starts from an empty row of dots.
                firstPassword = enteredPassword;
                enteredPassword = "";
                handleWrongPassword(false, false);
                displayText.setText(getString(R.string.re_enter_password));
            } else {
                if (firstPassword.equals(enteredPassword)) {
                    DateFormat df = DateFormat.getDateTimeInstance();
                    String formattedDate = df.format(new Date());
                    // Old rows are deleted first so hasStoredPassword reads the new password from
                    // the only row left.
                    dbHelper.deleteAllRows("logininfo");
                    ContentValues cv = new ContentValues();
                    cv.put("password", enteredPassword);
                    cv.put("datetxt", formattedDate);
                    dbHelper.insertRow(cv, "logininfo");
                    Toast.makeText(LoginActivity.this, getString(R.string.password_saved),
                            Toast.LENGTH_LONG).show();

                    StorageUtils.checkSdcardWritable(preferences);
                    startActivity(new Intent(LoginActivity.this, RecoveryEmailActivity.class));
                    finish();

                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.incorrect),
                            Toast.LENGTH_LONG).show();
                    // A mismatch restarts creation from the first entry.
                    firstPassword = "";
                    enteredPassword = "";
                    handleWrongPassword(false, false);
                    displayText.setText(getString(R.string.create_password_4_8));

                }
            }
        }
    }

    /**
     * Keeps the dot row in step with enteredPassword and changes it by at most one dot per call,
     * so it must run after every single-key change. For an empty entry with isRepeatable set, it
     * waits 200 ms, shakes the row, clears it when the shake ends, and 200 ms later shows the
     * wrong-password text. With isLast it then opens the lockout screen.
     */
    private void handleWrongPassword(boolean isRepeatable, boolean isLast) {
        afterCreatePinText.setVisibility(View.GONE);
        if (enteredPassword.length() == 0) {
            if (isRepeatable) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation shake = AnimationUtils.loadAnimation(LoginActivity.this,
                                R.anim.shaking);
                        shake.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                passcodeDisplay.removeAllViews();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        afterCreatePinText.setText(getString(R.string.wrong_password));
                                        afterCreatePinText.setVisibility(View.VISIBLE);
                                        if (isLast) {
                                            Intent main = new Intent(LoginActivity.this, PasswordAttemptActivity.class);
                                            startActivity(main);
                                            finish();
                                        }
                                    }
                                }, 200);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        passcodeDisplay.startAnimation(shake);

                    }
                }, 200);


            } else {
                // An empty entry that is not a failed check only clears the dots, for example
                // after a backspace to zero or a reset.
                passcodeDisplay.removeAllViews();
            }
        } else if (enteredPassword.length() > passcodeDisplay.getChildCount()) {
            ImageView dot = new ImageView(LoginActivity.this);
            dot.setImageResource(R.drawable.dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dot.setLayoutParams(params);
            passcodeDisplay.addView(dot);
        } else if (enteredPassword.length() < passcodeDisplay.getChildCount()) {
            passcodeDisplay.removeViewAt(passcodeDisplay.getChildCount() - 1);
        }
    }

    /**
     * Used by the creation-mode submit button: 3 or fewer digits clear the entry, more than 8 only
     * fades the dots, and 4 to 8 digits go to checkPassword.
     */
    public void onPasswordSubmitted() {
        if (enteredPassword.length() <= 3) {
            enteredPassword = "";
            handleWrongPassword(false, false);
            if (!passwordSet) {
                displayText.setText(getString(R.string.create_password_4_8));
            }
            return;
        } else if (enteredPassword.length() > 8) {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                    android.R.anim.fade_in);
            passcodeDisplay.startAnimation(shake);
            return;
        } else {
            checkPassword();
        }
    }


    /**
     * Maps a key's tag to an action, then refreshes the dots. In check mode it runs checkPassword
     * as soon as the typed length equals the stored one. Example: with "1234" stored, the fourth
     * digit triggers the check without any submit key.
     */
    class KeypadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Tags are the Integers set in addKeypadButton, so parsing their text gives a value
            // from 1 to 12.
            int keyCode = Integer.parseInt(view.getTag().toString());

            switch (keyCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:

                    // Entries are capped at 8 digits; a further digit only plays a fade on the
                    // dots and returns before the dots or the check are touched.
                    if (enteredPassword.length() >= 8) {
                        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                                android.R.anim.fade_in);
                        passcodeDisplay.startAnimation(shake);
                        return;
                    } else {
                        // Appending the int adds its decimal digit, so tag 5 adds "5".
                        enteredPassword += keyCode;
                    }
                    break;
                case 10:
                    // After login inside this app this key opens the camera,
                    // otherwise it sends the user back to the home screen
                    if (passwordSet) {
                        if (isOwnApp) {
                            if(!requestCameraPermissions())
                                launchCamera();
                        }else {
                            Intent in = new Intent();
                            in.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                            finish();
                        }
                    } else {
                        Intent in = new Intent();
                        in.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();
                    }
                    break;
                // Tag 12 removes the last digit in both modes and does nothing on an empty entry.
                case 12:
                    if (passwordSet) {
                        if (enteredPassword.length() > 0) {
                            enteredPassword = enteredPassword.substring(0,
                                    enteredPassword.length() - 1);
                        }
                    } else {
                        if (enteredPassword.length() > 0) {
                            enteredPassword = enteredPassword.substring(0,
                                    enteredPassword.length() - 1);
                        }
                    }
                    break;
                // Tag 11 is the zero key; it has the same 8-digit cap, and adding the int 0
                // appends "0".
                case 11:
                    if (enteredPassword.length() >= 8) {
                        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
                                android.R.anim.fade_in);
                        passcodeDisplay.startAnimation(shake);
                        return;
                    }
                    enteredPassword += 0;
                    break;
            }
            // Runs after every key that did not return early, including the camera and quit keys,
            // where the length is unchanged.
            handleWrongPassword(false, false);
            if (passwordSet) {
                if (savedPassword.length() == enteredPassword.length()) {
                    checkPassword();
                }
            }

        }
    }

    /**
     * Creates the AES keystore key used for fingerprint authentication.
     */
    private void createFingerprintKey() {
        // Stores the keystore in a field because initCipher reads the key from it, so this must
        // run first. The AES key "default_key" allows CBC with PKCS7 padding and requires user
        // authentication.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.
                    Builder("default_key", KeyProperties.PURPOSE_ENCRYPT
                    | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Builds an AES/CBC/PKCS7 cipher in encrypt mode from "default_key". Because the key requires
     * user authentication, using it depends on a successful fingerprint check through the
     * CryptoObject. Returns null on any of the listed exceptions.
     */
    private Cipher initCipher() {
        try {
            Cipher c = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            SecretKey key = (SecretKey) keyStore.getKey("default_key", null);
            c.init(Cipher.ENCRYPT_MODE, key);
            return c;
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | UnrecoverableKeyException
                | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only tries a photo when the "intruder_selfie" preference is on, which it is by default. The
     * helper gets this app's package or the guarded one, and the result tells checkPassword
     * whether to raise the intruder count.
     */
    private boolean shouldCaptureIntruderSelfie() {
        if (preferences.getBoolean("intruder_selfie", true)) {
            AppLockHelper appLockHelper;
            if (isOwnApp) {
                appLockHelper = new AppLockHelper(LoginActivity.this, getPackageName());
            } else {
                appLockHelper = new AppLockHelper(LoginActivity.this, getIntent().getStringExtra("packagename"));
            }

            boolean result = appLockHelper.takePicture();
            return result;
        }
        return false;
    }

    /**
     * Returns true only when a storage request was just started on API 23 or later; the caller
     * must then wait for request code 2909 and do nothing more.
     */
    private boolean requestStoragePermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsRead = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean needsWrite = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            Logger.i("needsRead :: " + needsRead + ", " + needsWrite);

            if (needsRead || needsWrite) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);

                return true;
            } return false;
        } return false;
    }

    /**
     * Asks for all three permissions when a storage permission and the camera are both missing,
     * and only for the camera when just the camera is missing. If only storage is missing it
     * returns false and the camera starts anyway. The inherited finishOnPause flag is cleared
     * before the system dialog pauses this activity.
     */
    private boolean requestCameraPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsRead = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean needsWrite = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean needsCamera = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

            if ((needsRead || needsWrite) && needsCamera) {
                finishOnPause = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2908);
                return true;
            } else if (needsCamera) {
                finishOnPause = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2908);
                return true;
            } return false;
        } return false;
    }

    /**
     * Request code 2908 launches the camera 500 ms after the camera permission is granted. Code
     * 2909 checks only the first result, the write permission, and then repeats onLoginSuccess's
     * navigation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2908:
                // The camera is the last permission of both requests.
                if (grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                    Logger.i("Permission Granted");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchCamera();
                        }
                    }, 500);

                } else {
                    Logger.i("Permission Denied");
                    Toast.makeText(this, "Permission required to use camera", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2909:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.i("Permission Granted");

                    StorageUtils.checkSdcardWritable(preferences);
                    if (!preferences.contains("recovery_mail")) {
                        startActivity(new Intent(LoginActivity.this, RecoveryEmailActivity.class));
                    } else {
                        startActivity(new Intent(LoginActivity.this, FileLockMainActivity.class));
                    }
                finish();
                } else {
                    Logger.i("Permission Denied");
                    Toast.makeText(this, R.string.without_this_permission_app_will_never_work, Toast.LENGTH_SHORT).show();
                    // After a refused storage permission the entry and dots are cleared; in check
                    // mode the screen stays for another try, and in creation mode it closes.
                    enteredPassword = "";
                    handleWrongPassword(false, false);
                    if (passwordSet)
                        return;
                finish();
                }
                break;
        }
    }
}
