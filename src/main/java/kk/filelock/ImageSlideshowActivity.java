/*
 * Plays a full-screen slideshow of the image entries in an AppRecord list passed through the
 * intent, starting at the given position. onCreate filters the list and reads the interval.
 * onStart then starts a Timer whose ticks post to the main thread; each tick shows the next image
 * with Glide and advances currentIndex until the list runs out, and then the screen finishes.
 * onPause cancels the timer and, unless onResume left resumedFromChild false, finishes with result
 * 1234.
 */
package kk.filelock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kk.appinfo.AppRecord;
import valtavio.commonutils.ImageUtils;
import valtavio.commonutils.PrefUtils;
import valtavio.commonutils.StorageUtils;

public class ImageSlideshowActivity extends Activity {

    private ImageView imageView;
    private int imageCount;
    private ArrayList<AppRecord> images = new ArrayList<>();
    /**
     * Created on the main thread, so runnables posted from the timer thread update the ImageView
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private int currentIndex;
    private Timer timer;
    private int intervalSeconds;
    private SharedPreferences preferences;
    private boolean ignoreResume = false;
    boolean resumedFromChild;

    private void startSlideshow() {
        // A cancelled Timer cannot be scheduled again, so each start makes a new one; currentIndex
        // is kept, so the show resumes where it stopped.
        timer = new Timer();
        // Runs with no initial delay and a period of intervalSeconds in milliseconds, so 5 seconds
        // gives 5000.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no matching images imageCount is 0, and the first tick, which runs
                        // at once, shows the toast and finishes.
                        if (currentIndex < imageCount) {
                            String root = StorageUtils.findStorageRootByName(images.get(currentIndex).getLabel());
                            // The signature is the file's last-modified time, so Glide reloads the
                            // file instead of reusing a cached copy when the file has been
                            // replaced.
                            Glide.with(ImageSlideshowActivity.this)
                                    .load(root + "/.valtavio/" + images.get(currentIndex).getLabel())
                                    .signature(new StringSignature(String.valueOf(new File(root + "/.valtavio/" + images.get(currentIndex).getLabel()).lastModified())))
                                    .into(imageView);
                            currentIndex++;
                        } else {
                            Toast.makeText(ImageSlideshowActivity.this, R.string.slideshow_finished, Toast.LENGTH_SHORT).show();
                            ImageSlideshowActivity.this.finish();
                        }
                    }
                });
            }
        }, 0, 1000 * intervalSeconds);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // currentIndex names the next image: the one on screen is the one before it.
        AppRecord shown = images.get(Math.max(currentIndex - 1, 0));
        String root = StorageUtils.findStorageRootByName(shown.getLabel());
        Glide.with(this).load(root + "/.valtavio/" + shown.getLabel()).into(imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.image_slideshow_activity);
        imageView = (ImageView)findViewById(R.id.imageview1);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<AppRecord> slideshowList = (ArrayList<AppRecord>) getIntent().getSerializableExtra("childlist");
        currentIndex = getIntent().getIntExtra("position", 0);
        images.clear();
        // Only entries that resolve to the image placeholder are shown
        for (AppRecord app : slideshowList) {
            if (ImageUtils.getIconResource(app.getPackageName(), true) == R.drawable.placeholder_image) {
                images.add(app);
            }
        }
        imageCount = images.size();
        // The stored setting plus two, so the default of 0 gives a two-second interval and a
        // stored 3 gives five seconds.
        intervalSeconds = preferences.getInt("slideshow", 0) + 2;
        // Read once here and consumed by the first onResume.
        ignoreResume = PrefUtils.getFlag(preferences, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticks while paused; onStart builds a new timer.
        timer.cancel();
        // True unless the last onResume cleared it, so pausing normally ends the slideshow with
        // result 1234.
        if (resumedFromChild) {
            setResult(1234, new Intent());
            finish();
        }
        resumedFromChild = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A set ignoreResume leaves the flag false, so the next pause keeps this screen open; it
        // is then reset, so only that one resume is excused.
        resumedFromChild = !ignoreResume;
        ignoreResume = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onResume, which follows onStart, overwrites this value.
        resumedFromChild = true;
        startSlideshow();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
