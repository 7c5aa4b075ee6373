// Stand-in for ExoPlayer 2.5-era API (no served version has it): a plain player state machine; nothing is decoded.
package com.google.android.exoplayer2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of played, buffered and remaining time with a scrubber. Dragging it, while enabled and
 * with a known duration, reports scrub start, moves and stop to the listener.
 */
public class DefaultTimeBar extends View implements TimeBar {

    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bufferedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unplayedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barHeight;
    private final int scrubberRadius;
    private final int defaultHeight;

    private OnScrubListener listener;
    private long position;
    private long bufferedPosition;
    private long duration;
    private boolean scrubbing;
    private long scrubPosition;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Bar height, scrubber size, default height and colors are fixed here, while ExoPlayer's
     * DefaultTimeBar reads them from the view's XML attributes.
     */
    public DefaultTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        barHeight = Math.round(4 * density);
        scrubberRadius = Math.round(6 * density);
        defaultHeight = Math.round(26 * density);
        playedPaint.setColor(Color.WHITE);
        bufferedPaint.setColor(0xCCFFFFFF);
        unplayedPaint.setColor(0x33FFFFFF);
    }

    @Override
    public void setListener(OnScrubListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        if (scrubbing && duration <= 0) {
            stopScrubbing(true);
        }
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (scrubbing && !enabled) {
            stopScrubbing(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : heightMode == MeasureSpec.AT_MOST ? Math.min(defaultHeight, MeasureSpec.getSize(heightMeasureSpec))
                : defaultHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft() + scrubberRadius;
        int right = getWidth() - getPaddingRight() - scrubberRadius;
        if (right <= left) {
            return;
        }
        float centerY = getHeight() / 2f;
        float top = centerY - barHeight / 2f;
        float bottom = top + barHeight;
        // No ad markers are drawn, unlike ExoPlayer's time bar.
        canvas.drawRect(left, top, right, bottom, unplayedPaint);
        if (duration <= 0) {
            return;
        }
        float bufferedX = xForPosition(bufferedPosition, left, right);
        float playedX = xForPosition(scrubbing ? scrubPosition : position, left, right);
        canvas.drawRect(left, top, bufferedX, bottom, bufferedPaint);
        canvas.drawRect(left, top, playedX, bottom, playedPaint);
        if (isEnabled()) {
            canvas.drawCircle(playedX, centerY, scrubberRadius, playedPaint);
        }
    }

    /**
     * Only touch drives scrubbing here, while ExoPlayer's time bar also seeks with D-pad keys. A
     * touch down anywhere in the view starts a scrub, where ExoPlayer's bar starts one only inside
     * its seek bounds.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                scrubPosition = positionForX(event.getX());
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onScrubStart(this, scrubPosition);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    scrubPosition = positionForX(event.getX());
                    if (listener != null) {
                        listener.onScrubMove(this, scrubPosition);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    stopScrubbing(event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void stopScrubbing(boolean canceled) {
        scrubbing = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (listener != null) {
            listener.onScrubStop(this, scrubPosition, canceled);
        }
        invalidate();
    }

    private float xForPosition(long time, int left, int right) {
        float fraction = Math.max(0f, Math.min(1f, (float) time / duration));
        return left + fraction * (right - left);
    }

    private long positionForX(float x) {
        int left = getPaddingLeft() + scrubberRadius;
        int right = getWidth() - getPaddingRight() - scrubberRadius;
        if (right <= left) {
            return 0;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - left) / (right - left)));
        return (long) (fraction * duration);
    }
}
