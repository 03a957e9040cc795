/*
 * Runs the quick boost screen. onCreate spins two rings and starts a ProcessScanner, and the scan
 * result drives the rest. onScanFinished queues up to ten app icons, passes each listed package to
 * ActivityUtil.killProcess, and two seconds later measures how far the used memory share fell. The
 * queued icons fly from five fixed slots to the center of ring4, each finished flight launching
 * the next, and when the queue runs dry showBoostResult switches the screen to the Boosted state.
 * boostDone makes that switch happen once, and exiting blocks the kill work once back has been
 * pressed.
 */
package kk.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import java.util.ArrayList;
import java.util.Random;

import kk.androidutils.ActivityUtil;
import kk.androidutils.MemoryUtils;
import kk.androidutils.ViewAnimationUtils;
import valtavio.commonutils.PrefUtils;
import kk.filelock.BaseActivity;

public class QuickBoostActivity extends BaseActivity implements ScanListener {

    private ObjectAnimator innerRingAnimator;
    private ObjectAnimator outerRingAnimator;
    private ProcessScanner scanner;
    /**
     * Holds the used memory share in percent taken at scan start. It is later replaced by the
     * points freed, clamped to at least 5, and that value is what the result text shows.
     */
    private int memoryPercent;
    /**
     * Set when showBoostResult is first called, so the result appears once even though two places
     * can trigger it.
     */
    private boolean boostDone = false;
    private int iconSize;
    private boolean created = false;
    private RelativeLayout parentLayout, topBackground;
    private int appCount;

    private long usedRam;

    private TextView titleView;
    private RelativeLayout overlayLayout; // icons are added to and animated on
    // this layout
    private ImageView roundBackground, ring1, ring2, ring3, ring4, ring5;
    /**
     * Icons waiting to fly in. loadAppIcons fills it on a background thread, and assignNextIcon
     * drains it from the front on the main thread.
     */
    private ArrayList<Drawable> iconQueue = new ArrayList<>();

    private ImageView appIcon1, appIcon2, appIcon3, appIcon4, appIcon5;
    /**
     * Center of ring4 less half an icon, in parentLayout coordinates. It is computed on the first
     * showIcon and reused after that.
     */
    private Point targetPoint = null;

    private Random random = new Random();
    private TextView boostingText, boostingSubText;
    private LinearLayout iconList;
    /**
     * Set by onBackPressed so that a scan result arriving after leaving kills nothing.
     */
    private boolean exiting;

    /**
     * Takes the view's drawing rect in its own coordinates, offsets it into parentLayout
     * coordinates and returns its top-left corner. The view must be a descendant of parentLayout.
     */
    private Point getViewPosition(View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        parentLayout.offsetDescendantRectToMyCoords(view, rect);
        return new Point(rect.left, rect.top);

    }

    /**
     * Starts another flight from a known point. A finished flight uses it so the next queued icon
     * leaves from the same slot.
     */
    private void addFlyingIcon(Point startPoint, int iconSize) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        ImageView icon = new ImageView(QuickBoostActivity.this);
        icon.setLayoutParams(params);
        icon.setX(startPoint.x);
        icon.setY(startPoint.y);
        showIcon(icon, params);

    }

    /**
     * Reads iconView's position 100 ms later on the main thread and starts a flight from there.
     */
    private void flyIconFrom(final ImageView iconView, final int iconSize) {
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
                Point startPoint = getViewPosition(iconView);
                ImageView icon = new ImageView(QuickBoostActivity.this);
                icon.setLayoutParams(params);
                icon.setX(startPoint.x);
                icon.setY(startPoint.y);
                showIcon(icon, params);
            }
        }, 100);
    }

    /**
     * Does nothing when the queue is empty, so flights started past the end of the queue add no
     * view.
     */
    private void showIcon(ImageView icon, RelativeLayout.LayoutParams params) {
        if (!assignNextIcon(icon)) return;
        overlayLayout.addView(icon);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(icon, "alpha", 0.3f, 1.0f);
        anim1.setDuration(200);
        anim1.start();

        if (targetPoint == null) // get only once
        {
            Point targetPoint1 = getViewPosition(ring4);
            targetPoint = new Point();
            // Example: ring4 at x 90 with width 810 and a 96 px icon gives 90 + 405 - 48 = 447,
            // which places the icon centred on ring4.
            targetPoint.x = targetPoint1.x + ring4.getWidth() / 2 - params.width / 2;
            targetPoint.y = targetPoint1.y + ring4.getHeight() / 2 - params.height / 2;
        }

        animateIconToCenter(icon);
    }

    /**
     * Puts the head of iconQueue into the view and removes it. It returns false on an empty queue,
     * telling the caller to skip the flight.
     */
    private boolean assignNextIcon(ImageView icon) {
        if (iconQueue.size() > 0) {
            icon.setImageDrawable(iconQueue.get(0));
            iconQueue.remove(0);
            return true;
        }
        return false;
    }

    /**
     * Five flights start together from the five fixed slots. With fewer than five icons queued,
     * the extra flights draw nothing.
     */
    private void showAppIcons() {
        iconList.setVisibility(View.VISIBLE);
        flyIconFrom(appIcon1, iconSize);
        flyIconFrom(appIcon2, iconSize);
        flyIconFrom(appIcon3, iconSize);
        flyIconFrom(appIcon4, iconSize);
        flyIconFrom(appIcon5, iconSize);
    }


    private void animateIconToCenter(final ImageView icon) {
        final Point startPoint = new Point((int) icon.getX(), (int) icon.getY());

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(
                ObjectAnimator.ofFloat(icon, "scaleX", 1, 0.5f),
                ObjectAnimator.ofFloat(icon, "scaleY", 1, 0.5f),
                ObjectAnimator.ofFloat(icon, "alpha", 1.0f, 0.7f),
                ObjectAnimator.ofFloat(icon, "translationX", icon.getX(), targetPoint.x),
                ObjectAnimator.ofFloat(icon, "translationY", icon.getY(), targetPoint.y));

        animation.setDuration(500);
        // Each flight waits 300 to 1299 ms before its 500 ms move, so the icons arrive at
        // staggered times.
        animation.setStartDelay(300 + random.nextInt(1000));
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                Logger.i("onAnimationEnd");
                // Chains the next queued icon from the same slot and hides the one that arrived.
                // With ten icons and five slots, the fifth arrival empties the queue and triggers
                // the result while the last five icons are still in flight.
                addFlyingIcon(startPoint, iconSize);
                icon.setVisibility(View.GONE);

                if (iconQueue.size() == 0 && !boostDone) {
                    boostDone = true;
                    showBoostResult();

                }
            }
        });
        animation.start();
    }


    private void loadAppIcons(final ArrayList<AppEntry> appEntries) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Caps the count at the first ten entries, the largest after the scan's sort.
                // Entries without a resolvable icon are skipped, so fewer may be queued.
                int maxIcons = 10;
                if (appEntries.size() < 10) {
                    maxIcons = appEntries.size();
                }
                for (int i = 0; i < maxIcons; i++) {
                    Drawable drawable = null;
                    try {
                        drawable = getPackageManager().getApplicationIcon(appEntries.get(i).getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (drawable != null) {
                        iconQueue.add(drawable);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showAppIcons();
                // with no icon to fly in, no animation ends to show the result
                if (iconQueue.size() == 0 && !boostDone) {
                    boostDone = true;
                    showBoostResult();
                }
            }
        }.execute();
    }

    /**
     * Fades the top background out over 2 s. After a 2 s delay it slows the rings from 1 s to 5 s
     * per turn, hides the icon list, shows the Boosted text and swaps ring4 for ring5.
     */
    private void showBoostResult() {

        YoYo.with(Techniques.FadeOut).duration(2000).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                topBackground.setVisibility(View.GONE);
            }
        }).playOn(topBackground);

        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cancelled first so the old 1 s rotations stop before the slower ones start on
                // the same rings.
                outerRingAnimator.cancel();
                innerRingAnimator.cancel();
                outerRingAnimator = ViewAnimationUtils.rotateAnimation(ring1, 0, 360, 5000);
                innerRingAnimator = ViewAnimationUtils.rotateAnimation(ring2, 360, 0, 5000);

                iconList.setVisibility(View.GONE);
                // next change boosting to boosted
                boostingText.setText("Boosted");
                // memoryPercent is read as it stands now. The freed share replaces it in the
                // runnable posted two seconds after the scan ends. appCount counts every scanned
                // entry, including any that were not killed.
                boostingSubText.setText(
                        memoryPercent + "% Memory (" + appCount + " Apps)");

                ring5.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.ZoomIn).duration(300).playOn(ring5);
                YoYo.with(Techniques.ZoomOut).duration(300).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        ring4.setVisibility(View.INVISIBLE);
                    }
                }).playOn(ring4);
            }
        }, 2000);

    }

    @Override
    public void onScanStart() {
        Logger.i("onStartScanning");
        // Baseline taken before any process is killed. For example, 3,000 used of 4,000 gives 75,
        // with the cast truncating any fraction.
        long totalRam = MemoryUtils.getTotalRam(this);
        usedRam = MemoryUtils.getUsedRam(this);
        memoryPercent = (int) ((double) usedRam / totalRam * 100);

    }

    @Override
    public void onScanProgress(int current, int max, String pkg) {

    }

    @Override
    public void onScanFinished(final ArrayList<AppEntry> appEntries) {
        Logger.i("onEndScanning");
        if (exiting)
            return;
        appCount = appEntries.size();
        loadAppIcons(appEntries);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (AppEntry entry : appEntries) {
            // Entries with no package name, and the inno.cheetah_cleaner package, are never
            // killed.
            if (TextUtils.isEmpty(entry.getPackageName()) || entry.getPackageName().equalsIgnoreCase("inno.cheetah_cleaner")) {
                continue;
            }
            if (exiting)
                return;
            ActivityUtil.killProcess(activityManager, entry.getPackageName());
            Logger.i("killed :: " + entry.getLabel());
        }

        // Two seconds after the kills, the used share is measured again and memoryPercent becomes
        // the points freed. For example, 75 before and 68 after gives 7, while 75 and 72 give 3,
        // which is raised to 5 with usedRam set to 5% of total.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long totalRam = MemoryUtils.getTotalRam(QuickBoostActivity.this);
                long newUsedRam = MemoryUtils.getUsedRam(QuickBoostActivity.this);
                int newPercent = (int) ((double) newUsedRam / totalRam * 100);

                // share of memory freed since the scan started
                memoryPercent = memoryPercent - newPercent;
                usedRam = usedRam - newUsedRam;
                if (memoryPercent <= 5) {
                    memoryPercent = 5;
                    usedRam = (long) (totalRam * 0.05f);
                }
                Logger.i("currentRamPercent :: " + memoryPercent);
            }
        }, 2000);

    }

    @Override
    public void onBackPressed() {
        if (PrefUtils.shouldShowExitAd()) {
            // Saves a flag in preferences when PrefUtils reports that an exit ad should show.
            PrefUtils.saveFlag(preferences, true);
        }
        exiting = true;
        // Cleared so the onPause that follows leaves without setting result 1234.
        finishOnPause = false;
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.boost_theme);
        setContentView(R.layout.quick_boost_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.topbar_title);
        titleView.setText(getString(R.string.quick_boost));

        setupActionBar(getSupportActionBar());

        topBackground = (RelativeLayout) findViewById(R.id.top_background);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        overlayLayout = (RelativeLayout) findViewById(R.id.overlayLayout);
        roundBackground = (ImageView) findViewById(R.id.round_bg);
        ring1 = (ImageView) findViewById(R.id.round1);
        ring2 = (ImageView) findViewById(R.id.round2);
        ring3 = (ImageView) findViewById(R.id.round3);
        ring4 = (ImageView) findViewById(R.id.round4);
        ring5 = (ImageView) findViewById(R.id.round5);
        ring5.setVisibility(View.INVISIBLE);

        iconList = (LinearLayout) findViewById(R.id.icon_list_container);
        appIcon1 = (ImageView) findViewById(R.id.app_icon_1);
        appIcon2 = (ImageView) findViewById(R.id.app_icon_2);
        appIcon3 = (ImageView) findViewById(R.id.app_icon_3);
        appIcon4 = (ImageView) findViewById(R.id.app_icon_4);
        appIcon5 = (ImageView) findViewById(R.id.app_icon_5);

        boostingText = (TextView) findViewById(R.id.boosting_text);
        boostingSubText = (TextView) findViewById(R.id.boosting_sub_text);

        exiting = false;
        boostDone = false;
        // Fast rotations of one turn per 1,000 ms, which run until showBoostResult swaps in slower
        // ones.
        outerRingAnimator = ViewAnimationUtils.rotateAnimation(ring1, 0, 360, 1000);
        innerRingAnimator = ViewAnimationUtils.rotateAnimation(ring2, 360, 0, 1000);

        // The constructor starts the scan immediately and calls onScanStart on this thread before
        // returning.
        scanner = new ProcessScanner(this, this);
        iconSize = (int) getResources().getDimension(R.dimen.boost_app_icon);
        // The rings and round background are squared to three quarters of the screen width, so
        // 1,080 px gives 810 px.
        int width = (getResources().getDisplayMetrics().widthPixels * 3 / 4);

        roundBackground.getLayoutParams().width = width;
        roundBackground.getLayoutParams().height = width;
        ring1.getLayoutParams().width = width;
        ring1.getLayoutParams().height = width;
        ring2.getLayoutParams().width = width;
        ring2.getLayoutParams().height = width;
        ring3.getLayoutParams().width = width;
        ring3.getLayoutParams().height = width;
        ring4.getLayoutParams().width = width;
        ring4.getLayoutParams().height = width;
        ring5.getLayoutParams().width = width;
        ring5.getLayoutParams().height = width;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause not caused by back ends the activity with result code 1234. The flag is then
        // re-armed for the next pause, and onStart re-arms it too.
        if (finishOnPause) {
            Intent resultIntent = new Intent();
            setResult(1234, resultIntent);
            finish();
        }
        finishOnPause = true;

    }

    @Override
    protected void onStart() {
        super.onStart();
        finishOnPause = true;
    }
}
