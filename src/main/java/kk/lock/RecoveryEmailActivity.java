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

import n2.EmailValidator;

import p2.AppUtils;

import q2.RecoveryEmailBinding;

import s2.BaseActivity;

import v2.RecoveryMailStore;

import z2.TypefaceLoader;

public final class RecoveryEmailActivity extends BaseActivity {
    /** Assigned in onCreate before any view is touched. */
    private RecoveryEmailBinding binding;

    // True when opened from elsewhere in the app rather than as part of first setup
    private boolean comingFrom;

    /**
     * Handles the submit button by reading the input, passing it through StringsKt.trim and storing
     * it only if EmailValidator accepts it; otherwise it shows a toast and stays on screen.
     */
    private static final void onSubmitClicked(RecoveryEmailActivity recoveryEmailActivity, View view) {
        String email;
        String rawText;
        CharSequence charSequence;
        Editable text = recoveryEmailActivity.binding.emailInput.getText();
        // A null at any step of the chain (no Editable, or a null from StringsKt.trim) leaves the
        // address empty, which still goes to the validator.
        if (text == null || (rawText = text.toString()) == null || (charSequence = StringsKt.trim(rawText)) == null || (email = charSequence.toString()) == null) {
            email = "";
        }
        if (EmailValidator.isValidEmail(email)) {
            // The address is stored before either navigation branch runs, so both modes persist it
            // the same way.
            RecoveryMailStore.setRecoveryEmail(recoveryEmailActivity, email);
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
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        binding.titleText.setTypeface(TypefaceLoader.INSTANCE.getTypeface());
        binding.subtitleText.setTypeface(TypefaceLoader.INSTANCE.getTypeface());
        // Only the extra's presence decides the mode, so any value under "coming_from" selects
        // edit mode.
        if (getIntent().hasExtra("coming_from")) {
            this.comingFrom = true;
            binding.heading.setTypeface(TypefaceLoader.INSTANCE.getTypeface());
            binding.heading.setText(getString(R.string.email_id));
            setActionBarIconGone(getSupportActionBar());
            // Prefills the field with the stored address, so an unchanged submit saves it again.
            binding.emailInput.setText(RecoveryMailStore.getRecoveryEmail(this));
            // Edit mode hides the info text and shows the toolbar.
            binding.infoText.setVisibility(View.GONE);
            binding.toolbar.setVisibility(View.VISIBLE);
        } else {
            // Setup mode gives the action bar an empty title, shows the info text and hides the
            // toolbar.
            this.comingFrom = false;
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle("");
            }
            binding.infoText.setVisibility(View.VISIBLE);
            binding.toolbar.setVisibility(View.GONE);
        }
        // Registered after comingFrom is set, so the handler always sees the final mode.
        binding.submitButton.setOnClickListener(view -> onSubmitClicked(this, view));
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
