/*
 * Sizes an image view to the full given width and a height that keeps the drawable's aspect ratio,
 * and falls back to normal measuring when no drawable is set.
 */
package com.cymevex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public final class WidthImageView extends AppCompatImageView {

    public WidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Rounds up, so a 400x300 drawable at width 1081 gets ceil(810.75) = 811; only the
            // spec's size is used, not its mode.
            int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
