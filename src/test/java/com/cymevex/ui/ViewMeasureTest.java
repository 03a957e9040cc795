/*
 * Robolectric tests that measure custom views with exact width and height specs and that run two
 * bubble entrance animations on the main looper to their end.
 */
package com.cymevex.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.daimajia.androidanimations.library.specials.in.BubbleAnimator;
import com.daimajia.androidanimations.library.specials.in.SimpleBubbleAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class ViewMeasureTest {

    /**
     * The activity is only built, never created, and serves purely as a context for the views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Before
    public void setUp() {
        TestStorage.prepare();
    }

    private static void measure(View view, int width, int height) {
        // Both specs are EXACTLY, so any height that differs from the one passed in comes from the
        // view's own onMeasure.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void squareViewsTakeTheirWidthAsHeight() {
        SquareImageView image = new SquareImageView(activity, null);
        // The 40 and 300 heights are ignored, and each view copies its width: 120 becomes 120 and
        // 90 becomes 90.
        measure(image, 120, 40);
        assertEquals(120, image.getMeasuredHeight());
        SquareRelativeLayout layout = new SquareRelativeLayout(activity, null);
        measure(layout, 90, 300);
        assertEquals(90, layout.getMeasuredHeight());
    }

    @Test
    public void widthImageViewKeepsTheDrawablesAspectRatio() {
        WidthImageView image = new WidthImageView(activity, null);
        measure(image, 200, 10);
        // With no drawable, the given height of 10 is kept.
        assertEquals(10, image.getMeasuredHeight());
        image.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        measure(image, 1081, 10);
        assertEquals(1081, image.getMeasuredWidth());
        // A 400 by 300 bitmap at width 1081 gives 1081 × 300 / 400 = 810.75, which is expected as
        // 811.
        assertEquals(811, image.getMeasuredHeight());
    }

    @Test
    public void bubbleAnimationsEndAtFullSize() {
        View view = new View(activity);
        new BubbleAnimator().setTarget(view).setDuration(500).animate();
        // The second animator's view is never checked; the call only shows that this animator runs
        // too.
        new SimpleBubbleAnimator().setTarget(new View(activity)).setDuration(500).animate();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After 100 ms the scale is still below 1.3. After a further second both axes have settled
        // at 1 within 0.001.
        assertEquals(true, view.getScaleX() < 1.3f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, view.getScaleX(), 0.001f);
        assertEquals(1f, view.getScaleY(), 0.001f);
    }
}
