/*
 * Stand-in for the lock-pattern module (com.kk.android.lockpattern), which is not to be had: a 3x3
 * grid of dots. A finger drawn across the dots joins them; on release the listener gets the
 * pattern, one char a dot ('1' to '9', row by row).
 */
package com.kk.android.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(char[] pattern);
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> cells = new ArrayList<>();
    private OnPatternListener listener;
    private boolean stealthMode;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean stealthMode) {
        this.stealthMode = stealthMode;
        invalidate();
    }

    public void clearPattern() {
        cells.clear();
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /** The centre of a dot, 0 to 8 row by row, in this view's coordinates. */
    public float[] center(int cell) {
        float size = cellSize();
        return new float[]{size * (cell % 3) + size / 2, size * (cell / 3) + size / 2};
    }

    private int cellAt(float x, float y) {
        float size = cellSize();
        for (int cell = 0; cell < 9; cell++) {
            float[] c = center(cell);
            if (Math.abs(x - c[0]) < size / 3 && Math.abs(y - c[1]) < size / 3) return cell;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cellSize() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
                // falls through: the first touch may already be on a dot
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                if (cell >= 0 && !cells.contains(cell)) cells.add(cell);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!cells.isEmpty() && listener != null) {
                    char[] pattern = new char[cells.size()];
                    for (int i = 0; i < pattern.length; i++) pattern[i] = (char) ('1' + cells.get(i));
                    listener.onPatternDetected(pattern);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        for (int cell = 0; cell < 9; cell++) {
            float[] c = center(cell);
            canvas.drawCircle(c[0], c[1], size / 10, dotPaint);
        }
        if (stealthMode) return;
        for (int i = 1; i < cells.size(); i++) {
            float[] a = center(cells.get(i - 1));
            float[] b = center(cells.get(i));
            canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
        }
    }
}
