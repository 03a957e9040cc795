/*
 * Runs the welcome screen, whose continue button makes sure storage access is in place and then
 * sends the user to the pattern or PIN login, finishing itself. requestStoragePermissions returns
 * true when it has started an asynchronous request, and the lock screen is then opened later from
 * the dialog callback or from onRequestPermissionsResult. A false return means nothing is missing,
 * and the lock screen opens at once. Two permission models are handled: all-files access when
 * AppUtils.usesAllFilesAccess holds, otherwise runtime read and write permissions.
 */
package kk.filelock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.kk.android.lockpattern.LockPatternActivity;

import helpers.AlertDialogBuilder;
import helpers.AppUtils;

import databinding.WelcomeBinding;

import inno.filelocker.R;

import base.BaseActivity;

import security.LayoutUtils;
import security.PatternStore;

import utils.DebugLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WelcomeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeBinding binding = WelcomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
        // A true return means a dialog or system prompt is still pending, so the lock screen must
        // not also open here.
        binding.continueButton.setOnClickListener(v -> {
            if (!requestStoragePermissions()) openLockScreen();
        });
    }

    private boolean requestStoragePermissions() {
        // Only one branch runs, and the all-files branch takes precedence; when that access is
        // already granted, control falls through to return false.
        if (AppUtils.usesAllFilesAccess(this)) {
            if (!Environment.isExternalStorageManager()) {
                String title = getString(R.string.permission_needed);
                String message = getString(R.string.storage_permission_explanation) + " " + getString(R.string.storage_permission_grant);
                String okText = getString(R.string.storage_permission_explanation);
                // The dialog's confirm callback turns the lock off before requesting the access
                // screen. The inner callback rechecks the grant on return: if granted, it
                // continues to the lock screen; if refused, it shows a message and leaves the user
                // here.
                new AlertDialogBuilder(this, R.mipmap.ic_launcher, okText, title, message, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        setLockEnabled(false);
                        LayoutUtils.requestAllFilesAccess(WelcomeActivity.this, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                if (Environment.isExternalStorageManager()) {
                                    continueAfterPermission(WelcomeActivity.this);
                                } else {
                                    AppUtils.showMessage(WelcomeActivity.this, R.string.some_permission_denied);
                                }
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
                return true;
            }
        } else if (AppUtils.usesRuntimePermissions(this)) {
            boolean needRead = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean needWrite = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            DebugLog.INSTANCE.log("needsRead :: " + needRead + ", " + needWrite);
            if (needRead || needWrite) {
                setLockEnabled(false);
                String[] permissions;
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // Request code 2909 must match the check in onRequestPermissionsResult, or the
                // result is ignored.
                ActivityCompat.requestPermissions(this, permissions, 2909);
                return true;
            }
        }
        return false;
    }

    public static final void continueAfterPermission(WelcomeActivity activity) {
        activity.openLockScreen();
    }

    private void openLockScreen() {
        Intent intent = null;
        // The pattern path starts LoginPatternActivity with the compare action and the stored
        // pattern. The PIN path launches LoginActivity through AppUtils and leaves intent null, so
        // only one screen starts. Either way this activity finishes.
        if (PatternStore.isPatternEnabled(this)) {
            //PATTERN
            intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity.class);
            intent.putExtra(LockPatternActivity.EXTRA_PATTERN, LayoutUtils.getPattern(this));

        } else {
            //PIN
            AppUtils.launch(this, LoginActivity.class);
        }
        if (intent != null) startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2909) {
            // Only the first result decides, which in the request's order is
            // WRITE_EXTERNAL_STORAGE. An empty array, as when the request is cancelled, counts as
            // denied.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                DebugLog.INSTANCE.log("Permission Granted");
                openLockScreen();
            } else {
                DebugLog.INSTANCE.log("Permission Denied");
                AppUtils.showMessage(this, R.string.some_permission_denied);
            }
        }
    }
}
