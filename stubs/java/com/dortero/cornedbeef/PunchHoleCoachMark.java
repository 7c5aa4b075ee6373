// Stand-in for the cornedbeef punch-hole coach mark (not served here): an overlay made in code, not from its R resources.
package com.dortero.cornedbeef;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dims the window the target is in, but for a rounded hole around the target, and shows the
 * content view below the target (or above it when there is more room there). A tap in the hole
 * goes to the target listener, a tap anywhere else outside the content to the global listener.
 */
public class PunchHoleCoachMark extends CoachMark {

    private static final int DIM_COLOR = Color.argb(0xB3, 0, 0, 0);

    private final View mParent;
    private final View mTargetView;
    private final View.OnClickListener mTargetClickListener;
    private final View.OnClickListener mGlobalClickListener;
    private final int mPunchHolePaddingPx;
    private final long mTimeout;
    private final Overlay mOverlay;
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private PunchHoleCoachMark(PunchHoleCoachMarkBuilder builder) {
        mParent = builder.mParent;
        mTargetView = builder.mTargetView;
        mTargetClickListener = builder.mTargetClickListener;
        mGlobalClickListener = builder.mGlobalClickListener;
        float density = builder.mContext.getResources().getDisplayMetrics().density;
        mPunchHolePaddingPx = Math.round(builder.mPunchHolePadding * density);
        mTimeout = builder.mTimeout;
        mOverlay = new Overlay(builder.mContext, builder.mContent);
    }

    @Override
    public void show() {
        if (mOverlay.getParent() != null) {
            return;
        }
        View anchor = mTargetView != null ? mTargetView : mParent;
        if (anchor == null || !(anchor.getRootView() instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) anchor.getRootView()).addView(mOverlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mTimeout > 0) {
            mOverlay.postDelayed(mDismissRunnable, mTimeout);
        }
    }

    @Override
    public void dismiss() {
        mOverlay.removeCallbacks(mDismissRunnable);
        if (mOverlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
    }

    private class Overlay extends FrameLayout {

        private final View mContent;
        private final RectF mHole = new RectF();
        private final Path mPath = new Path();
        private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] mLocation = new int[2];

        Overlay(Context context, View content) {
            super(context);
            mContent = content;
            setWillNotDraw(false);
            setClickable(true);
            mDimPaint.setColor(DIM_COLOR);
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            // The content is inflated with no parent, so its own match_parent width is lost: it gets the window's width.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        private void updateHole() {
            mHole.setEmpty();
            if (mTargetView == null || !mTargetView.isShown()) {
                return;
            }
            getLocationInWindow(mLocation);
            int overlayX = mLocation[0];
            int overlayY = mLocation[1];
            mTargetView.getLocationInWindow(mLocation);
            float left = mLocation[0] - overlayX;
            float top = mLocation[1] - overlayY;
            mHole.set(left - mPunchHolePaddingPx, top - mPunchHolePaddingPx,
                    left + mTargetView.getWidth() + mPunchHolePaddingPx,
                    top + mTargetView.getHeight() + mPunchHolePaddingPx);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            updateHole();
            int width = right - left;
            int height = bottom - top;
            int contentWidth = Math.min(mContent.getMeasuredWidth(), width);
            int contentHeight = mContent.getMeasuredHeight();
            int contentLeft;
            int contentTop;
            if (mHole.isEmpty()) {
                contentLeft = (width - contentWidth) / 2;
                contentTop = (height - contentHeight) / 2;
            } else {
                contentLeft = Math.round(mHole.centerX() - contentWidth / 2f);
                contentLeft = Math.max(0, Math.min(contentLeft, width - contentWidth));
                float roomBelow = height - mHole.bottom;
                contentTop = roomBelow >= mHole.top
                        ? Math.round(mHole.bottom)
                        : Math.round(mHole.top) - contentHeight;
                contentTop = Math.max(0, Math.min(contentTop, height - contentHeight));
            }
            mContent.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            updateHole();
            mPath.reset();
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!mHole.isEmpty()) {
                float radius = Math.min(mHole.width(), mHole.height()) / 4f;
                mPath.addRoundRect(mHole, radius, radius, Path.Direction.CW);
            }
            canvas.drawPath(mPath, mDimPaint);
            super.dispatchDraw(canvas);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                updateHole();
                if (!mHole.isEmpty() && mHole.contains(event.getX(), event.getY())) {
                    if (mTargetClickListener != null) {
                        mTargetClickListener.onClick(mTargetView);
                    }
                } else if (mGlobalClickListener != null) {
                    mGlobalClickListener.onClick(this);
                }
            }
            return true;
        }
    }

    public static class PunchHoleCoachMarkBuilder {

        private final Context mContext;
        private final View mParent;
        private final View mContent;
        private View mTargetView;
        private View.OnClickListener mTargetClickListener;
        private View.OnClickListener mGlobalClickListener;
        private int mPunchHolePadding;
        private long mTimeout;

        /**
         * The parent is only used to find the window when no target view is set.
         */
        public PunchHoleCoachMarkBuilder(Context context, View parent, View content) {
            mContext = context;
            mParent = parent;
            mContent = content;
        }

        public PunchHoleCoachMarkBuilder setTargetView(View targetView) {
            mTargetView = targetView;
            return this;
        }

        public PunchHoleCoachMarkBuilder setOnTargetClickListener(View.OnClickListener listener) {
            mTargetClickListener = listener;
            return this;
        }

        public PunchHoleCoachMarkBuilder setOnGlobalClickListener(View.OnClickListener listener) {
            mGlobalClickListener = listener;
            return this;
        }

        /**
         * Padding around the target, in dp.
         */
        public PunchHoleCoachMarkBuilder setPunchHolePadding(int padding) {
            mPunchHolePadding = padding;
            return this;
        }

        /**
         * Milliseconds after show until the mark dismisses itself; 0 keeps it until dismissed.
         */
        public PunchHoleCoachMarkBuilder setTimeout(long timeout) {
            mTimeout = timeout;
            return this;
        }

        public PunchHoleCoachMarkBuilder setTimeout(int timeout) {
            return setTimeout((long) timeout);
        }

        public CoachMark build() {
            return new PunchHoleCoachMark(this);
        }
    }
}
