/*
 * Runs the pattern-lock login screen, which hands a drawn pattern, a biometric match or a menu
 * choice on to the app's next screen. onCreate applies the theme, shows the loading panel, loads
 * the saved PatternState and sends a locked-out user to PasswordAttemptActivity. The base class
 * then calls patternFailed or patternSuccess. Failures are counted and saved, and can trigger a
 * lockout or one intruder photo. On success, storage permission is checked first; if a request had
 * to be started, its result callback calls patternSuccess again, and only then is
 * FileLockMainActivity opened.
 */
package kk.filelock

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.kk.android.lockpattern.LockPatternActivity
import app.settings.ThemeSettingsActivity
import inno.filelocker.R
import kk.lock.PatternState
import kk.settings.ThemeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import n2.AdPrefs
import n2.AnimUtils
import n2.DebugLog
import o2.FileLockSetup
import o2.StoragePaths
import p2.AppUtils
import p2.ConfirmDialog
import p2.LoginUiHost
import v2.BiometricHelper
import v2.IntruderPhoto
import v2.LayoutUtils
import v2.ThemeState
import v2.Prefs

/**
 * Plugs into LockPatternActivity by overriding its hooks; LoginUiHost supplies showLoginUI and
 * showBiometricDialog.
 */
class LoginPatternActivity : LockPatternActivity(), LoginUiHost {

    /**
     * Replaced by the loaded state in onCreate, then saved after every failure and on each pause,
     * so failure counts survive restarts.
     */
    private var patternState = PatternState()
    /**
     * Limits intruder capture to one photo per instance of this screen, however many more failures
     * follow.
     */
    private var intruderPhotoTaken = false

    // UI
    private lateinit var backgroundImg: ImageView
    private lateinit var imageviewOverlay: View
    private lateinit var loadingDivision: RelativeLayout
    private lateinit var loginUiDivision: RelativeLayout

    /**
     * Set while the loading-to-login fade runs, so a second showLoginUI call cannot start the
     * animation again.
     */
    private var loginUiShowing = false

    /** Opens the login activity and closes this screen. */
    private fun openLoginActivity() {
        val i = Intent(this, LoginActivity::class.java)
        i.putExtra("fromPatternLock", true)
        startActivity(i)
        overridePendingTransition(R.anim.fade_in_copy, R.anim.fade_out_copy)
        // Finishing means Back from the login screen does not return to this pattern screen.
        finish()
    }

    /** Checks storage permissions based on Android version. */
    private fun checkStoragePermission(): Boolean {
        // Returns true only when a permission prompt was started, so the caller must wait; false
        // means nothing is missing and login may go on.
        if (AppUtils.needsAllFilesAccess(this)) {
            if (!android.os.Environment.isExternalStorageManager()) {
                val strTitle = getString(R.string.allow_storage_permission)
                val strMsg = getString(R.string.allow_access) + " " + getString(R.string.all_files_access)
                // When the user confirms, all-files access is requested; if it is granted,
                // patternSuccess runs again and this check now returns false.
                ConfirmDialog(this@LoginPatternActivity, R.drawable.ic_app_icon_multicolor, getString(R.string.allow_access), strTitle, strMsg) {
                    LayoutUtils.requestAllFilesAccess(this@LoginPatternActivity) {
                        if (android.os.Environment.isExternalStorageManager()) {
                            patternSuccess()
                        } else {
                            AppUtils.showToast(this@LoginPatternActivity, R.string.failed_to_grant_storage_permission)
                        }
                    }
                }
                return true
            }
        } else if (AppUtils.isBelowAndroidR(this@LoginPatternActivity)) {
            val needsRead = ContextCompat.checkSelfPermission(this@LoginPatternActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            val needsWrite = ContextCompat.checkSelfPermission(this@LoginPatternActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            DebugLog.log("needsRead :: $needsRead, $needsWrite")
            if (needsRead || needsWrite) {
                // Both permissions are asked for together under code 2909, which
                // onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this@LoginPatternActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 2909)
                return true
            }
        }
        return false
    }

    /** Captures an intruder photo using the camera. */
    private fun captureIntruderPhoto() : Boolean {
        if (Prefs.isIntruderPhotoEnabled(this) && LayoutUtils.hasCameraPermission(this)) {
            // The millisecond timestamp gives each capture its own file name in the hidden
            // intruder folder.
            val photoPath = StoragePaths.root(this) + "/.valtavio/intruder/intruder" + System.currentTimeMillis() + ".jpg"
            IntruderPhoto(this@LoginPatternActivity, photoPath).capture()
            // True only when a capture was started, which tells patternFailed to count it.
            return true
        }
        return false
    }

    /** Called when back button is pressed. */
    override fun backPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the theme is in place when the base class builds its
        // views.
        ThemeManager.applyTheme(this)
        super.onCreate(savedInstanceState)
        supportActionBar?.title = ""

        // Initialize UI elements
        backgroundImg = findViewById(R.id.backgroundImg)
        imageviewOverlay = findViewById(R.id.imageViewOverlay)
        loadingDivision = findViewById(R.id.rl_loading_division)
        loginUiDivision = findViewById(R.id.rl_ui_division)

        // Starts on the loading panel; showLoginUI below, or a later call, fades it to the login
        // panel.
        loginUiDivision.visibility = View.GONE
        loadingDivision.visibility = View.VISIBLE
        loginUiShowing = false
        setStealthMode(Prefs.isStealthMode(this))

        findViewById<LinearLayout>(R.id.linear_container).setBackgroundResource(ThemeManager.getBackgroundRes(this))
        findViewById<ImageView>(R.id.loading_image_view).setImageResource(R.drawable.ic_app_icon_multicolor)
        findViewById<ImageView>(R.id.imageViewAppLogo).setImageResource(R.drawable.ic_app_icon_multicolor)

        // Load pattern state
        patternState = patternState.load(this)

        if (!patternState.isAccessAllowed()) {
            startActivity(Intent(this, PasswordAttemptActivity::class.java))
            finish()
        }

        // Show login screen directly if coming from certain activities, or from any screen of the app: the
        // process observer shows it only when the app comes to the front
        if (intent.hasExtra("formPinLock") || intent.hasExtra("fromLoginAttempt") || intent.hasExtra("fromThemeChanged")
            || ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            showLoginUI()
        }

        // Apply background settings
        if (Prefs.getThemeType(this) == ThemeManager.ThemeType.USER_DEFINED.ordinal) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.BLACK
            backgroundImg.visibility = View.VISIBLE
            imageviewOverlay.visibility = View.VISIBLE
            val imgPath = Prefs.getBackgroundPath(this)
            LayoutUtils.loadImageFromPath(this, imgPath, backgroundImg, -1)
        } else if (Prefs.getBackgroundValue(this) != -1) {
            if (ThemeManager.isValidBackground(Prefs.getBackgroundValue(this))) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.BLACK
                backgroundImg.visibility = View.VISIBLE
                imageviewOverlay.visibility = View.VISIBLE
                val bgId = Prefs.getBackgroundValue(this)
                LayoutUtils.loadImageFromResource(this, bgId, backgroundImg)
            } else {
                backgroundImg.visibility = View.GONE
                imageviewOverlay.visibility = View.GONE
            }
        } else {
            backgroundImg.visibility = View.GONE
            imageviewOverlay.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.forgot_menu, menu)
        val menuItem = menu.findItem(R.id.menuOpenLoginActivity)
        menuItem.setIcon(R.drawable.ic_login_wht_24dp)
        menuItem.setTitle(R.string.login)
        // Sets the title with a fixed English string rather than a resource.
        menu.findItem(R.id.menuForgotPassword).setTitle("Forgot pattern?")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuInfo -> {
                startActivity(Intent(this, InfoActivity::class.java))
            }
            R.id.menuForgotPassword -> {
                val strTitle = getString(R.string.forgot_pattern)
                val strMsg = getString(R.string.forgot_pattern_msg)
                AppUtils.showDialog(this, strTitle, strMsg) {
                    openLoginActivity()
                }
            }
            R.id.menuThemes -> {
                // This callback overload comes from the base class. If the theme changed, the flag
                // is cleared and this screen relaunches in compare mode with the saved pattern.
                // The fromThemeChanged extra makes onCreate show the login UI at once.
                startActivityForResult(Intent(this, ThemeSettingsActivity::class.java)) {
                    if (ThemeState.isThemeChanged()) {
                        ThemeState.setThemeChanged(false)
                        val i = Intent(ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity::class.java)
                        i.putExtra(EXTRA_PATTERN, LayoutUtils.getSavedPattern(this@LoginPatternActivity))
                        i.putExtra("fromThemeChanged", true)
                        startActivity(i)
                        finish()
                    }
                }
            }
            R.id.menuOpenLoginActivity -> {
                openLoginActivity()
            }
            R.id.menu_rate_us -> {
                val pId = getString(R.string.package_name)
                AdPrefs.openStorePage(this, pId)
            }
        }
        // Reports every item as handled, including ids not matched above.
        return true
    }

    override fun onPause() {
        super.onPause()
        // Persist the pattern state off the main thread
        MainScope().launch(Dispatchers.IO) {
            patternState.save()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2909) {
            // The request lists WRITE before READ, so index 0 holds the write-permission result;
            // read is not checked separately.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                DebugLog.log("Permission Granted")
                // Re-enters patternSuccess, whose permission check now passes and which moves on
                // to the main screen.
                patternSuccess()
            } else {
                // Permission denied
                DebugLog.log("Permission Denied")
                AppUtils.showToast(this, R.string.failed_to_grant_storage_permission)
            }
        }
    }

    /** Handles failed pattern attempts. */
    override fun patternFailed(errorCode: Int) {
        // The failure is recorded before the attempts check, so the failure that uses up the last
        // attempt triggers the lockout.
        patternState.registerFailure()
        if (!patternState.hasAttemptsLeft()) {
            patternState.lockOut(this)
            startActivity(Intent(this, PasswordAttemptActivity::class.java))
            finish()
        }

        // Saved right away, so a kill before onPause cannot lose the failure.
        patternState.save()

        // Fires only in the NORMAL state, once failures exceed max attempts plus one. With max
        // attempts 3, the fifth failure (5 > 4) is the first that can take a photo.
        if (patternState.getState() == PatternState.State.NORMAL && patternState.getFailureCount() > Prefs.getMaxAttempts(this) + 1) {
            if (!intruderPhotoTaken && captureIntruderPhoto()) {
                intruderPhotoTaken = true
                // The stored fail count goes up only when a photo was actually started.
                Prefs.setFailCount(this, Prefs.getFailCount(this) + 1)
            }
        }
    }

    override fun patternSuccess(): Boolean {
        // Failures are cleared before the permission check, so they reset even if login then waits
        // on a permission prompt.
        patternState.resetFailures()

        // False means no prompt is pending, so files are set up and the main screen opens.
        if (!checkStoragePermission()) {
            FileLockSetup.prepare(this)
            AppUtils.openActivity(this, FileLockMainActivity::class.java)
            finish()
            return true
        }

        // Returned while a permission request is pending; the permission callbacks finish the
        // login later.
        return false
    }

    override fun showBiometricDialog() {
        DebugLog.log("showBiometricDialog() called")
        // The biometric prompt appears only if it is enabled in Prefs and AppUtils.isBelowAndroidR
        // returns true; a match takes the same path as a correct pattern.
        if (Prefs.isBiometricEnabled(this) && AppUtils.isBelowAndroidR(this)) {
            val bio = BiometricHelper(this@LoginPatternActivity)
            bio.authenticate {
                patternSuccess()
            }
        }
    }

    /** Shows the login UI with animation. */
    override fun showLoginUI() {
        DebugLog.log("showLoginUI() called")
        // Runs only from the loading state and when no fade is under way, so repeated calls from
        // onCreate and the base class do nothing.
        if (!loginUiShowing && loadingDivision.visibility == View.VISIBLE) {
            loginUiShowing = true
            DebugLog.log("showLoginUI() called 11111111")

            // The loading panel fades out over 300 ms, then the login panel fades in over 300 ms.
            // The guard flag is cleared only after the fade-in completes.
            AnimUtils.fadeOut(loadingDivision, 300L) {
                AnimUtils.fadeIn(loginUiDivision, 300L, null) {
                    loginUiShowing = false
                }
            }
        }
    }
}
