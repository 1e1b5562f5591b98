/*
 * Shows progress as a translucent overlay in one of two modes, chosen by mGameMode. In
 * SocialActivity.TIME_CHALLENGE it fills a pie wedge clockwise from the top, cut from a circle
 * around the view and clipped to the view. In any other mode it fills a bar up from the bottom.
 * setValue turns a value into a target angle or bar height and runs the shared ValueAnimator
 * toward it. Each update rebuilds the path in initPath and invalidates it, and onDraw paints the
 * result, using rectangles that onMeasure creates.
 */
package ua.garsarex.remembery.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import ua.garsarex.remembery.activities.SocialActivity;

public class CountDownView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private static final String LOG_TAG = "CountDownView";

    private static final float startAngle = -90; // start draw path from top
    private float endAngle,
            endAngleFactor,
            animatedEndAngle,
            animatedBarHeight;
    private int mColor;
    /**
     * halfWidth and halfHeight start at 0 because mWidth and mHeight are still 0 here; onMeasure
     * sets them.
     */
    private int mWidth,
            mHeight,
            mDiameter,
            halfWidth = mWidth / 2,
            halfHeight = mHeight / 2;
    private int mCurrentTries = 0,
            mMaxTries,
            mMaxTime,
            mGameMode = SocialActivity.TIME_CHALLENGE;
    /**
     * The time-mode value in mMaxTime units. While it equals the 1 set by init, onAnimationUpdate
     * rebuilds the rectangles on every frame.
     */
    private float mCurrentTime;
    private RectF mBaseRect,
            mBoundsRect;
    private Paint countDownPaint;
    private Path mPath;
    private Drawable mExampleDrawable;
    private ValueAnimator valueAnimator;

    /**
     * The play position that resumeAnimation seeks to after restarting.
     */
    public long mCurrentPlayTime = 0;

    public CountDownView(Context context) {
        super(context);
        init(null, 0);
    }

    public CountDownView(Context context, int tries, int color) {
        super(context);
        init(null, 0, 1, tries, color);
    }

    public CountDownView(Context context, int tries, int color, int mode) {
        super(context);
        init(null, 0, mode, tries, color);
    }

    private void calcEndAngleFactor() {
        mCurrentTime = 0;
        // Degrees per time unit. For example, tries 30 gives mMaxTime 3000 and 0.12 degree per
        // unit, so the full value spans 360 degrees.
        endAngleFactor = 360f / mMaxTime;
    }

    private void init(AttributeSet attrs, int defStyle, int mode, int tries, int color) {
        mGameMode = mode;

        if(mGameMode == SocialActivity.TIME_CHALLENGE) {
            mMaxTime = tries * 100;
            calcEndAngleFactor();
            mCurrentTime = 1;
        } else {
            mMaxTries = tries;
            mCurrentTries = 0;
        }

        mColor = color;

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mPath = new Path();

        countDownPaint = new Paint();
        setColor(mColor);

        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(this);
        // setFrameDelay is a static setting on ValueAnimator, so it is not limited to this
        // animator.
        ValueAnimator.setFrameDelay(40);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void initPath() {
        if(mPath != null) {
            mPath.reset();

            if (mGameMode == SocialActivity.TIME_CHALLENGE) {
                try {
                    if (mBaseRect == null)
                        initRectF();

                    // The wedge runs clockwise from 12 o'clock and is closed through the centre.
                    // Because mBaseRect circumscribes the view, the wedge reaches the corners
                    // before the intersection trims it to the view's bounds.
                    mPath.addArc(mBaseRect, startAngle, animatedEndAngle);
                    mPath.lineTo(halfWidth, halfHeight);
                    mPath.close();

                    Path boundsPath = new Path();
                    boundsPath.addRect(mBoundsRect, Path.Direction.CW);
                    boundsPath.close();

                    mPath.op(boundsPath, Path.Op.INTERSECT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Bar mode draws a full-width rectangle of height animatedBarHeight, anchored to
                // the bottom edge.
                mPath.addRect(0, mHeight - animatedBarHeight, mWidth, this.mHeight, Path.Direction.CW);
            }

            if (mGameMode == SocialActivity.TIME_CHALLENGE) {
                // Only the quadrant holding the wedge's leading edge is redrawn: top-right up to
                // 90 degrees, then bottom-right, bottom-left, and top-left.
                if (animatedEndAngle <= 90) {
                    postInvalidateOnAnimation(halfWidth, 0, mWidth, halfHeight);
                } else if (animatedEndAngle <= 180) {
                    postInvalidateOnAnimation(halfWidth, halfHeight, mWidth, mHeight);
                } else if (animatedEndAngle <= 270) {
                    postInvalidateOnAnimation(0, halfHeight, halfWidth, mHeight);
                } else if (animatedEndAngle <= 360) {
                    postInvalidateOnAnimation(0, 0, halfWidth, halfHeight);
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void initRectF() {
        // A square of side mDiameter centred on the view. For a 300x400 view, mDiameter is 500,
        // giving left -100, top -50, right 400 and bottom 450.
        mBaseRect = new RectF(-(mDiameter - mWidth) / 2, -(mDiameter - mHeight) / 2,
                (mDiameter - mWidth) / 2 + mWidth, (mDiameter - mHeight) / 2 + mHeight);
        mBoundsRect = new RectF(0, 0, mWidth, mHeight);
    }

    public ValueAnimator getAnimator() {
        return valueAnimator;
    }

    public int getColor() {
        return mColor;
    }

    public int getMaxValue() {
        return mGameMode == SocialActivity.TIME_CHALLENGE ? mMaxTime : mMaxTries;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedEndAngle = (float) animation.getAnimatedValue();
        // Both fields take the same animated value; the mode decides which one initPath reads.
        animatedBarHeight = (float) animation.getAnimatedValue();
        if (mCurrentTime == 1) {
            initRectF();
        }
        initPath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipRect(mBoundsRect);
        canvas.drawPath(mPath, countDownPaint);
    }

    @Override
    public void onMeasure(int origWidth, int origHeight) {
        super.onMeasure(origWidth, origHeight);

        mWidth = MeasureSpec.getSize(origWidth);
        mHeight = MeasureSpec.getSize(origHeight);
        mDiameter = (int) Math.hypot(mWidth, mHeight);

        halfWidth = mWidth / 2;
        halfHeight = mHeight / 2;
        initRectF();
        initPath();
    }

    public void pauseAnimation() {
    }

    public void resumeAnimation() {
        // start() rewinds the animation, so the saved play time is applied after it.
        valueAnimator.start();
        valueAnimator.setCurrentPlayTime(mCurrentPlayTime);
    }

    public CountDownView setColor(int color) {
        mColor = color;
        // Keeps the RGB and forces alpha to 76 out of 255, about 30% opacity.
        mColor = Color.argb(76, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
        countDownPaint.setColor(mColor);
        return this;
    }

    public CountDownView setGameMode(int mode) {
        mGameMode = mode;
        return this;
    }

    public CountDownView setMaxValue(int tries) {
        // Reads mGameMode at call time, so setGameMode must come first when changing both.
        if(mGameMode == SocialActivity.TIME_CHALLENGE) {
            mMaxTime = tries * 100;
            calcEndAngleFactor();
        } else {
            mMaxTries = tries;
        }

        return this;
    }

    public void setValue(int value) {
        // Stores the value without redrawing; it becomes the start point of the next bar-mode
        // animation.
        mCurrentTries = value;
    }

    public void setValue(final int pValue, final boolean animated, int delayMillis) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A duration of 0 makes the animator jump straight to the end value.
                long duration = !animated ? 0 : 1000;
                float startValue, endValue;
                if(mGameMode == SocialActivity.TIME_CHALLENGE) {
                    // With factor 0.12, a pValue of 15 gives 15*100*0.12 = 180 degrees, half the
                    // circle.
                    endValue = pValue * 100f * endAngleFactor;

                    // Targets within a degree of a full turn snap to exactly 360, keeping the
                    // sign, so the wedge closes.
                    if (endValue >= 359 || endValue <= -359) {
                        endValue = Math.copySign(1f, endValue) * 360;
                    }
                    startValue = mCurrentTime * endAngleFactor;
                    mCurrentTime = pValue * 100;
                } else {
                    // Bar height in pixels: height 400, mMaxTries 5 and pValue 2 give 160.
                    endValue = (float) pValue * mHeight / mMaxTries;
                    startValue = (float) mCurrentTries * mHeight / mMaxTries;
                    mCurrentTries = pValue;
                }

                valueAnimator.setDuration(duration);
                valueAnimator.setFloatValues(startValue, endValue);
                ValueAnimator.setFrameDelay(40);
                valueAnimator.start();
            }
        }, delayMillis);
    }

    public void stopAnimation() {
        valueAnimator.cancel();
    }
}
