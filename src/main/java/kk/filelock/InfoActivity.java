/*
 * Shows an information screen with the app name in the toolbar and the shared typeface on its four
 * text views. Three buttons open the store page, share the app or contact support, and each one
 * calls setLockEnabled(false) before the AboutLinks call that starts its action.
 */
package kk.filelock;

import android.os.Bundle;

import utils.AboutLinks;

import databinding.InfoBinding;

import inno.filelocker.R;

import base.BaseActivity;

import ads.TypefaceLoader;

public final class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InfoBinding binding = InfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        setActionBarIconGone(getSupportActionBar());
        binding.toolbarTitle.setText(getString(R.string.app_name));

        binding.headingText.setTypeface(TypefaceLoader.INSTANCE.getTypeface());
        binding.descriptionText.setTypeface(TypefaceLoader.INSTANCE.getTypeface());
        binding.footerText.setTypeface(TypefaceLoader.INSTANCE.getTypeface());
        binding.creditText.setTypeface(TypefaceLoader.INSTANCE.getTypeface());

        binding.storeButton.setOnClickListener(v -> {
            setLockEnabled(false);
            // The package name comes from the packAgeReplace string resource rather than from the
            // running context.
            String packageName = getString(R.string.packAgeReplace);
            AboutLinks.openStorePage(this, packageName);
        });

        binding.shareButton.setOnClickListener(v -> {
            setLockEnabled(false);
            AboutLinks.shareApp(this);
        });

        binding.feedbackButton.setOnClickListener(v -> {
            setLockEnabled(false);
            AboutLinks.contactSupport(this);
        });
    }
}
