/*
 * Collects and stores a recovery email address in one of two modes, chosen in onCreate by whether
 * the launching intent carries a "coming_from" extra. In setup mode the toolbar is hidden, the
 * info text is shown, back presses are ignored and an ad is shown on start. A valid submit then
 * opens FileLockMainActivity and finishes this screen. In edit mode the stored address is
 * prefilled, the toolbar is shown and a valid submit leaves through backPressed. The comingFrom
 * flag set in onCreate is the state that onStart, backPressed and the submit handler all read.
 */
package kk.lock;

import inno.filelocker.R;
import kotlin.text.StringsKt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import kk.filelock.FileLockMainActivity;

import kotlin.jvm.internal.Intrinsics;

import n2.EmailValidator;

import p2.AppUtils;

import q2.RecoveryEmailBinding;

import s2.BaseActivity;

import v2.RecoveryMailStore;

import z2.TypefaceLoader;

public final class RecoveryEmailActivity extends BaseActivity {
    /**
     * Assigned in onCreate before any view is touched; every reader still re-checks it for null
     * through Intrinsics.throwUninitializedPropertyAccessException before use.
     */
    private RecoveryEmailBinding binding;

    // True when opened from elsewhere in the app rather than as part of first setup
    private boolean comingFrom;

    /**
     * Handles the submit button by reading the input, passing it through StringsKt.trim and storing it only
     * if EmailValidator accepts it; otherwise it shows a toast and stays on screen.
     */
    private static final void onSubmitClicked(RecoveryEmailActivity recoveryEmailActivity, View view) {
        String str;
        String rawText;
        CharSequence charSequence;
        Intrinsics.checkNotNullParameter(recoveryEmailActivity, "this$0");
        RecoveryEmailBinding recoveryEmailBinding = recoveryEmailActivity.binding;
        if (recoveryEmailBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recoveryEmailBinding = null;
        }
        Editable text = recoveryEmailBinding.emailInput.getText();
        String str2 = "";
        // A null at any step of the chain (no Editable, or a null from StringsKt.trim) leaves str as the
        // empty string, which still goes to the validator.
        if (text == null || (rawText = text.toString()) == null || (charSequence = StringsKt.trim(rawText)) == null || (str = charSequence.toString()) == null) {
            str = str2;
        }
        if (EmailValidator.isValidEmail(str)) {
            // The address is stored before either navigation branch runs, so both modes persist it
            // the same way.
            RecoveryMailStore.setRecoveryEmail(recoveryEmailActivity, str);
            // In edit mode backPressed forwards to the base class because comingFrom is true here;
            // in setup mode the flow moves on to the main screen instead.
            if (recoveryEmailActivity.comingFrom) {
                recoveryEmailActivity.backPressed();
            } else {
                recoveryEmailActivity.startActivity(new Intent(recoveryEmailActivity, FileLockMainActivity.class));
                // Finishing removes this screen from the back stack, so going back from the main
                // screen does not return to setup.
                recoveryEmailActivity.finish();
            }
        } else {
            AppUtils.showToast(recoveryEmailActivity, "Please enter your email id");
        }
    }

    /**
     * Forwards to the base handler only in edit mode; during first setup the press is ignored, so
     * the user cannot leave without a valid email.
     */
    @Override
    public void backPressed() {
        if (this.comingFrom) {
            super.backPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The binding must be inflated before setContentView and every later view access below.
        this.binding = RecoveryEmailBinding.inflate(getLayoutInflater());
        RecoveryEmailBinding recoveryEmailBinding = this.binding;
        if (recoveryEmailBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recoveryEmailBinding = null;
        }
        setContentView(recoveryEmailBinding.getRoot());
        RecoveryEmailBinding recoveryEmailBinding2 = this.binding;
        if (recoveryEmailBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recoveryEmailBinding2 = null;
        }
        setSupportActionBar(recoveryEmailBinding2.toolbar);
        RecoveryEmailBinding recoveryEmailBinding3 = this.binding;
        if (recoveryEmailBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recoveryEmailBinding3 = null;
        }
        TypefaceLoader typefaceLoader = TypefaceLoader.INSTANCE;
        recoveryEmailBinding3.titleText.setTypeface(typefaceLoader.getTypeface());
        RecoveryEmailBinding recoveryEmailBinding4 = this.binding;
        if (recoveryEmailBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recoveryEmailBinding4 = null;
        }
        recoveryEmailBinding4.subtitleText.setTypeface(typefaceLoader.getTypeface());
        // Only the extra's presence decides the mode, so any value under "coming_from" selects
        // edit mode.
        if (getIntent().hasExtra("coming_from")) {
            this.comingFrom = true;
            RecoveryEmailBinding recoveryEmailBinding5 = this.binding;
            if (recoveryEmailBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recoveryEmailBinding5 = null;
            }
            recoveryEmailBinding5.heading.setTypeface(typefaceLoader.getTypeface());
            RecoveryEmailBinding recoveryEmailBinding6 = this.binding;
            if (recoveryEmailBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recoveryEmailBinding6 = null;
            }
            recoveryEmailBinding6.heading.setText(getString(R.string.email_id));
            setActionBarIconGone(getSupportActionBar());
            RecoveryEmailBinding recoveryEmailBinding7 = this.binding;
            if (recoveryEmailBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recoveryEmailBinding7 = null;
            }
            // Prefills the field with the stored address, so an unchanged submit saves it again.
            recoveryEmailBinding7.emailInput.setText(RecoveryMailStore.getRecoveryEmail(this));
            RecoveryEmailBinding recoveryEmailBinding8 = this.binding;
            if (recoveryEmailBinding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recoveryEmailBinding8 = null;
            }
            // 8 is View.GONE and 0 is View.VISIBLE: edit mode hides the info text and shows the
            // toolbar.
            recoveryEmailBinding8.infoText.setVisibility(8);
            RecoveryEmailBinding recoveryEmailBinding9 = this.binding;
            if (recoveryEmailBinding9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recoveryEmailBinding9 = null;
            }
            recoveryEmailBinding9.toolbar.setVisibility(0);
        } else {
            // Setup mode gives the action bar an empty title, shows the info text and hides the
            // toolbar.
            this.comingFrom = false;
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle("");
            }
            RecoveryEmailBinding recoveryEmailBinding10 = this.binding;
            if (recoveryEmailBinding10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recoveryEmailBinding10 = null;
            }
            recoveryEmailBinding10.infoText.setVisibility(0);
            RecoveryEmailBinding recoveryEmailBinding11 = this.binding;
            if (recoveryEmailBinding11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recoveryEmailBinding11 = null;
            }
            recoveryEmailBinding11.toolbar.setVisibility(8);
        }
        RecoveryEmailBinding recoveryEmailBinding12 = this.binding;
        if (recoveryEmailBinding12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recoveryEmailBinding12 = null;
        }
        RecoveryEmailActivity recoveryEmailActivity = this;
        // Registered after comingFrom is set, so the handler always sees the final mode.
        recoveryEmailBinding12.submitButton.setOnClickListener(view -> onSubmitClicked(recoveryEmailActivity, view));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ads appear only during first setup, never when the screen is opened for editing.
        if (!this.comingFrom) {
            showAd(false);
        }
    }
}
