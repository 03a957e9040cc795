/*
 * Draws a full-screen translucent help window over other apps through WindowManager. show first
 * removes any current window, then inflates the layout, sizes the panel and image to the screen
 * width, and adds the window; hide removes it and clears the references, so a second hide does
 * nothing. The window goes away on a tap or after 5 seconds.
 */
package kk.applock.services;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import inno.filelocker.R;

public class UsageHelpOverlay {
    private Context context;
    private Handler handler;
    private View overlayView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    public UsageHelpOverlay(Context context) {
        this.context = context;
        handler = new Handler();
    }

    /**
     * Decodes only the image bounds, not the pixels, and scales the height to the given width
     * while keeping the aspect ratio; for a 400x200 image and width 864, ratio 0.5 gives 432.
     */
    private int calculateHeight(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.alert_acess_badge ,options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        float ratio = (float) imageHeight/imageWidth;
        return (int) (ratio*width);
    }

    private void createOverlay() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        overlayView = LayoutInflater.from(context).inflate(R.layout.applock_usage_with_stats_help_overlay, null);
        //Full-screen translucent overlay window

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);


        LinearLayout layout = (LinearLayout) overlayView.findViewById(R.id.parent_layout);
        int width = context.getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // For a 1080 px screen the margin is 108, so the panel gets 972 px and the image 1080 -
        // 216 = 864 px, 108 px narrower than the panel.
        int marginWidth = width/10;
        layoutParams.width=width-marginWidth;

        ImageView imageView = (ImageView) overlayView.findViewById(R.id.image1);
        int imageWidth = width - marginWidth*2;
        imageView.getLayoutParams().width = imageWidth;
        imageView.getLayoutParams().height = calculateHeight(imageWidth);

        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        Handler handler = new Handler();
        // Hides the window after 5 s; if the user has already tapped it away, hide finds no live
        // view and does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 5*1000);
    }

    public void hide() {
        if (windowManager != null && overlayView != null) {
            windowManager.removeView(overlayView);
            windowManager = null;
            overlayView = null;
        }
    }

    public void show() {
        hide();
        createOverlay();
        // createOverlay must run first because it sets both windowManager and overlayView, which
        // are used here.
        windowManager.addView(overlayView, layoutParams);
    }
}
