/*
 * Runs a numeric keypad screen that either checks an entered password or, when none is stored yet,
 * creates one by asking for it twice. onCreate applies the theme, loads the distinct locked paths
 * from the lockedfiles table, checks the logininfo table for a stored password and picks the
 * images for the two bottom corner keys. updateLayout then sizes the keys from the screen width
 * and builds a 4-by-3 grid. Key presses go to KeyButtonClickListener, and submitPassword is
 * package-visible; it works on the shared enteredPassword, passwordField and displayText fields. A
 * correct or newly confirmed password opens LockedContentsActivity; Back goes to the home screen.
 */
package kk.filelocker.commonui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import inno.filelocker.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import kk.androidutils.StoreUtils;
import kk.filelocker.activities.LockedContentsActivity;
import kk.locker.LockedFileIndex;
import valtavio.commonutils.LockedFileDatabase;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.FileOps;
import valtavio.commonutils.Theme;
import valtavio.commonutils.DeviceUtils;

public class LoginActivity extends ToolbarActivity {

    /**
     * Static, so one value is shared by all instances. onActivityResult uses it as the file id and
     * as the base of the .mp4 name, and nothing in this class assigns it.
     */
    static String recordedName;
    EditText passwordField;
    TextView displayText;
    SharedPreferences preferences;
    private RelativeLayout keyContainer;
    private int deviceSize;
    private DisplayMetrics displayMetrics;
    private LinearLayout fullContainer;
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    private MenuItem patternLockItem;
    private LockedFileDatabase lockedFilesDb;
    /**
     * Distinct filepath values from lockedfiles, filled by loadLockedPaths at creation.
     * onActivityResult checks it for "Camera" before adding that folder row.
     */
    private ArrayList lockedPaths;
    /**
     * keySpacing, keySize and keyHeight are pixel values set together by updateLayout. If
     * getDpiScale returns anything other than 1, 2 or 3, they keep their previous values, which
     * are 0 on the first pass.
     */
    private int keySpacing;
    private int keySize;
    private int keyHeight;
    /**
     * Digits typed so far. It is reset to empty after each failed or first entry so the next
     * attempt starts clean.
     */
    String enteredPassword;
    /**
     * Column 0 of the first logininfo row, cached by hasStoredPassword and compared in
     * submitPassword.
     */
    String storedPassword;
    /**
     * First entry while creating a password. Empty or null means the next OK is the first entry;
     * anything else means the next one is the confirmation.
     */
    private String firstPassword;
    /**
     * 1-based position of the next key. It becomes the button's tag and, minus one, its index into
     * keyImages, so it must be reset to 1 before each rebuild.
     */
    private int nextKeyIndex;
    boolean passwordSet;
    private final int firstKeyIndex = 1;
    /**
     * A second LockedFileDatabase instance, used here only for the logininfo table.
     */
    private LockedFileDatabase passwordDb;
    /**
     * Key backgrounds in grid order, row by row: 1 to 9, then bottom-left, 0, bottom-right.
     * onCreate overwrites entries 9 and 11 depending on whether a password is stored; these
     * defaults match the create-password arrangement.
     */
    private int[] keyImages = new int[] { R.drawable.one_button,
            R.drawable.two_button, R.drawable.three_button,
            R.drawable.four_button, R.drawable.five_button,
            R.drawable.six_button, R.drawable.seven_button,
            R.drawable.eight_button, R.drawable.nine_button,
            R.drawable.backspace_button, R.drawable.zero_button, R.drawable.ok_button };

    /**
     * Keeps keys in the aspect ratio of R.drawable.one by decoding only its bounds, so no bitmap
     * is allocated. The float cast stops the ratio truncating. Example: a 200 by 150 image with
     * width 280 gives (int)(0.75 * 280) = 210.
     */
    private int heightForWidth(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.one, options);
        return (int) ((float) options.outHeight / options.outWidth * width);
    }

    /**
     * Creates one key at the given offset inside keyContainer, sized keySize by keyHeight and
     * tagged with its 1-based position, then advances nextKeyIndex.
     */
    private void addKeyButton(int leftMargin, int topMargin, String keyTag) {
        Button button = new Button(this);
        button.setTag(nextKeyIndex);
        // During addKeyButtons the index runs from 1 to 12, so this reads entries 0 to 11; a
        // thirteenth call without a reset would run past the array.
        button.setBackgroundResource(keyImages[nextKeyIndex - 1]);
        button.setOnClickListener(new KeyButtonClickListener(this));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keySize, keyHeight);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        button.setLayoutParams(params);

        keyContainer.addView(button);
        nextKeyIndex += 1;
        return;
    }

    /**
     * Recomputes everything on each call, because orientation and width change on rotation.
     * Landscape uses half the width / 3.8 at scale 1, full width / 3.5 at scale 2, and half / 4 at
     * scale 3. Portrait uses width / 3.5 at scales 1 and 2 and width / 5 at scale 3. Example: a
     * 1080-pixel portrait width at scale 1 gives (int)(1080 / 3.5) = 308-pixel keys.
     */
    private void updateLayout() {
        deviceSize = StorageUtils.getDpiScale(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (DeviceUtils.isLandscape()) {
            fullContainer.setOrientation(LinearLayout.HORIZONTAL);
            topContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            topContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (deviceSize == 1) {
                keySpacing = 4;
                // widthPixels / 2 is integer division before the float divide: a width of 1920
                // gives 960 / 3.8 = 252.6, truncated to 252.
                keySize = (int)((float)(displayMetrics.widthPixels / 2) / 3.8f);
                keyHeight = heightForWidth(keySize);
            } else if (deviceSize == 2) {
                keySpacing = 4;
                keySize = (int)((float)displayMetrics.widthPixels / 3.5f);
                keyHeight = heightForWidth(keySize);
            } else if (deviceSize == 3) {
                keySpacing = 4;
                keySize = (int)((float)(displayMetrics.widthPixels / 2) / 4.0f);
                keyHeight = heightForWidth(keySize);
            }
        } else {
            fullContainer.setOrientation(LinearLayout.VERTICAL);
            topContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            topContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (deviceSize == 1) {
                keySpacing = 4;
                keySize = (int) ((float) displayMetrics.widthPixels / 3.5f);
                keyHeight = heightForWidth(keySize);
            } else if (deviceSize == 2) {
                keySpacing = 4;
                keySize = (int) ((float) displayMetrics.widthPixels / 3.5f);
                keyHeight = heightForWidth(keySize);
            } else if (deviceSize == 3) {
                keySpacing = 4;
                keySize = (int) ((float) displayMetrics.widthPixels / 5.0f);
                keyHeight = heightForWidth(keySize);
            }
        }
        // The grid is rebuilt from scratch. Resetting the index keeps tags and images matching
        // positions, and removing the old buttons stops a second set of keys being added on top of
        // the first.
        nextKeyIndex = 1;
        keyContainer.removeAllViews();
        addKeyButtons();
        fullContainer.requestLayout();
    }

    /**
     * Clears and refills lockedPaths with each distinct filepath in lockedfiles. Rows are read
     * only when the cursor has any, because moveToFirst on an empty result leaves no row for
     * getString. An exception is logged and leaves whatever was added before it.
     */
    private void loadLockedPaths() {
        lockedPaths.clear();
        SQLiteDatabase db = lockedFilesDb.helper.getReadableDatabase();
        try {
            Cursor viewCur=db.rawQuery("select distinct filepath from lockedfiles",null);
            if(viewCur.getCount()> 0)
            {
                viewCur.moveToFirst();
                do {
                    lockedPaths.add(viewCur.getString(0));
                } while(viewCur.moveToNext());
            }
            viewCur.close();
            db.close();
        }catch(Exception e) {
            e.printStackTrace();
            Log.i("DB Error",e.toString());
        }
    }

    /**
     * Runs for any result from an activity started for a result, whatever its codes. If
     * lockedPaths as loaded at creation lacks "Camera", it first adds a "Camera" folder row with a
     * time-based id and empty name. It then inserts a row for recordedName, backs up the
     * locked-file index and shows a saved message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(!lockedPaths.contains("Camera")){
            ContentValues cv = new ContentValues();
            cv.put("fileid", "" + System.currentTimeMillis());
            cv.put("filepath", "Camera");
            cv.put("filename", "");
            cv.put("thumbnailpath", "");
            lockedFilesDb.insertRow(cv, "lockedfiles");
        }
        ContentValues cv = new ContentValues();
        cv.put("fileid", recordedName);
        cv.put("filepath", "Camera");
        cv.put("filename", recordedName + ".mp4");
        cv.put("thumbnailpath", "");
        // Duration and size are read from appDir/recordedName, without the .mp4 suffix that the
        // stored filename gets.
        cv.put("duration", StorageUtils.getVideoDuration(StorageUtils.appDir+"/"+recordedName,false));
        cv.put("filesize", StorageUtils.formatFileSize(new File(StorageUtils.appDir+"/"+recordedName).length()));
        lockedFilesDb.insertRow(cv, "lockedfiles");
        LockedFileIndex.getInstance(this).backupData();
        Toast.makeText(this,R.string.successfully_saved,Toast.LENGTH_SHORT).show();
    }

    /**
     * Instead of returning to the previous screen, launches the home screen and finishes, so this
     * lock screen does not stay in the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void openLockedContents() {
        startActivity(new Intent(this, LockedContentsActivity.class));
        finish();
    }


    /**
     * Returns true when logininfo has at least one row, and caches column 0 of the first row in
     * storedPassword for submitPassword. An exception is logged and yields false.
     */
    private boolean hasStoredPassword() {
        boolean hasPassword = false;
        SQLiteDatabase db =passwordDb.helper.getReadableDatabase();
        try {
            Cursor c=db.rawQuery("select * from logininfo",null);
            if(c.getCount()>0)
            {
                c.moveToFirst();
                storedPassword=c.getString(0);
                hasPassword = true;
            }
            else
                hasPassword = false;
            c.close();
            db.close();
        } catch (Exception e) {
            Log.i("Error",e.toString());
        }
        return hasPassword;
    }

    /**
     * Each key's offset is its index times its size, plus one gap per key before it and a leading
     * gap. Example with keySize 308, keyHeight 231, keySpacing 4: row 1, column 2 lands at x = 616
     * + 12 = 628, y = 231 + 8 = 239.
     */
    private void addKeyButtons() {
            for(int i=0; i < 4; i++) {
                for(int j=0; j < 3; j++) {
                    int xPos = keySize * j + (j + 1) * keySpacing;
                    int yPos = keyHeight * i + (i + 1) * keySpacing;
                    String tag = i+","+j;
                    addKeyButton(xPos, yPos, tag);
                }
            }
    }

    /**
     * With a stored password, a match opens the locked contents and a mismatch clears the entry
     * and shows the wrong-password message. Without one, creation takes two steps: the first OK
     * saves the entry and asks again; a matching second entry is saved; a mismatch starts over.
     */
    final void submitPassword() {
        if (passwordSet) {
            // storedPassword was filled by the same hasStoredPassword call in onCreate that set
            // passwordSet to true.
            if (storedPassword.equals(enteredPassword)) {
                openLockedContents();
            } else {
                enteredPassword = "";
                passwordField.setText(enteredPassword);
                displayText.setText(getString(R.string.wrong_password));
            }
        } else {
            if (TextUtils.isEmpty(firstPassword)) {
                firstPassword = enteredPassword;
                enteredPassword = "";
                passwordField.setText(enteredPassword);
                displayText.setText(getString(R.string.re_enter_password));
            } else if (firstPassword.equals(enteredPassword)) {
                String date = DateFormat.getDateTimeInstance().format(new Date());
                // Old rows are deleted first so logininfo holds only the new one, which
                // hasStoredPassword later reads as its first row.
                passwordDb.deleteAllRows("logininfo");
                ContentValues cv = new ContentValues();
                cv.put("password", enteredPassword);
                cv.put("datetxt", date);
                passwordDb.insertRow(cv, "logininfo");
                Toast.makeText(this, getString(R.string.password_saved), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, LockedContentsActivity.class));
                finish();
            } else {
                Toast.makeText(this, getString(R.string.incorrect), Toast.LENGTH_LONG).show();
                // The chained assignment clears both fields, so the next OK counts as a first
                // entry again.
                enteredPassword = firstPassword = "";
                passwordField.setText(enteredPassword);
                displayText.setText(getString(R.string.create_password_4_8));
            }
        }
    }



    /************ Forgot Password ***************/
    private void showForgotPasswordDialog() {
        // With no saved "recovery_mail" preference, only an info dialog with OK appears. With one,
        // a yes/no dialog appears, and yes is handled by ForgotPasswordConfirmListener.
        if (TextUtils.isEmpty(preferences.getString("recovery_mail", ""))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Info));
            builder.setMessage(getString(R.string.sorry_you_are_not_register_mailid));
            builder.setPositiveButton(getString(R.string.Ok), null);
            builder.create();
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Info));
            builder.setMessage(getString(R.string.forgot_password_string));
            builder.setPositiveButton(getString(R.string.yes), new ForgotPasswordConfirmListener(this));
            builder.setNegativeButton(getString(R.string.no), null);
            builder.create();
            builder.show();
        }
    }

    /**
     * Runs when the activity handles a configuration change itself; rebuilds the keypad with sizes
     * for the new width and orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Several steps must stay in order. lockedPaths must exist before loadLockedPaths fills it.
     * The views must be found before updateLayout uses them. keyImages 9 and 11 must be chosen
     * before updateLayout builds the buttons that read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Theme.applyTheme(this, preferences);
        setContentView(R.layout.login_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        setupActionBar(getSupportActionBar());
        setTitle("");

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.innorriors);

        lockedPaths = new ArrayList();
        lockedFilesDb = new LockedFileDatabase(this);
        loadLockedPaths();

        keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
        passwordField = (EditText) findViewById(R.id.editPwd);
        displayText = (TextView) findViewById(R.id.txtDisplay);
        fullContainer = (LinearLayout) findViewById(R.id.full_container);
        topContainer = (LinearLayout) findViewById(R.id.top_container);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);

        passwordDb=new LockedFileDatabase(this);
        if (hasStoredPassword()) {
            displayText.setText(getString(R.string.enter_password));
            passwordSet = true;
            // With a password stored, the bottom-left key shows the quit image and the
            // bottom-right key shows backspace; when creating one, they are backspace and OK.
            keyImages[9] = R.drawable.quit_button;
            keyImages[11]= R.drawable.backspace_button;
        } else {
            displayText.setText(getString(R.string.create_password_4_8));
            passwordSet = false;
            keyImages[9] = R.drawable.backspace_button;
            keyImages[11]= R.drawable.ok_button;
        }

        enteredPassword = "";
        updateLayout();
    }

    /**
     * The pattern-lock entry is visible only when the fromPatternLock extra is present, as
     * LoginPatternActivity.openNumberLock sets it, giving a way back to the pattern screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_activity_menu, menu);
        patternLockItem = menu.findItem(R.id.action_pattern_lock);
        if(getIntent().hasExtra("fromPatternLock")){
            patternLockItem.setVisible(true);
        }else{
            patternLockItem.setVisible(false);
        }
        return true;

    }

    /**
     * Theme opens ThemeActivity tagged "pin_lock" and finishes. Pattern lock starts the compare
     * screen with the saved pattern, request code 2 and a slide animation, then finishes. Forgot,
     * share and about behave as their names in the menu show.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                StoreUtils.openMoreApps(this);
                break;
            case R.id.action_theme:
                Intent it = new Intent(this,ThemeActivity.class);
                it.putExtra("activity","pin_lock");
                startActivity(it);
                finish();
                break;
            case R.id.action_pattern_lock:
                char[] K = FileOps.loadPattern(this);
                Intent intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity.class);
                intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, K);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
                finish();
                break;
            case R.id.action_forget_bin:
                showForgotPasswordDialog();
                break;
            case R.id.action_share:
                StoreUtils.shareThisAppLink(this,getString(R.string.share_app_msg));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, InfoActivity.class));
                break;
        }
        return true;
    }

}
