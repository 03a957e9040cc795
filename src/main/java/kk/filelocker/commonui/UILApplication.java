/*
 * Application entry point. It sets store index 0, keeps a static instance for getAppContext,
 * builds the shared static Picasso with three custom request handlers, and on first run starts
 * StorageTestTask. getAppContext works only after onCreate has set instance; before that it
 * dereferences null.
 */
package kk.filelocker.commonui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import kk.androidutils.StoreUtils;
import kk.filelocker.helpers.ImageRequestHandler;
import kk.filelocker.helpers.ResourceRequestHandler;
import kk.filelocker.helpers.ThumbnailRequestHandler;

public class UILApplication extends Application {

	/**
	 * Set in onCreate; getAppContext depends on it.
	 */
	private static UILApplication instance;

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static Picasso picasso;

	private ThumbnailRequestHandler thumbnailRequestHandler;
	
	private ResourceRequestHandler assetRequestHandler;

	private ImageRequestHandler resourceRequestHandler;

	SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();

		StoreUtils.initStoreName(0);

		instance = this;

		thumbnailRequestHandler = new ThumbnailRequestHandler();

		assetRequestHandler = new ResourceRequestHandler(this);

		resourceRequestHandler = new ImageRequestHandler();

		// Builder for the shared instance that other code reads through the static picasso field;
		// the three handlers extend the kinds of request it can load.
		picasso = new Picasso.Builder(getApplicationContext())
				.addRequestHandler(thumbnailRequestHandler)
				.addRequestHandler(assetRequestHandler).addRequestHandler(resourceRequestHandler).build();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The flag defaults to true and is not changed here, so the test starts on every launch
		// until other code stores false.
		if (prefs.getBoolean("storage_test_first_time", true)) {
			StorageTestTask storageTestTask = new StorageTestTask(this);
			storageTestTask.start();
		}

	}
}
