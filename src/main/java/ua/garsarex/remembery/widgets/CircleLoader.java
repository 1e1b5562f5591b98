/*
 * Draws a growing, sweeping arc as a loading indicator, driven by one ValueAnimator. start()
 * creates the animator, which feeds angles from 1 to 358 into onAnimationUpdate on each frame.
 * That method derives the arc's sweep and current size, rebuilds the bounding rectangles and path,
 * and schedules a redraw that onDraw paints with strokePaint. A colour setter must run before the
 * view draws, because only it creates strokePaint. endAnimation() lets the running cycle be the
 * last, fades the stroke over its second half, then tells the listener.
 */
package ua.garsarex.remembery.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import ua.garsarex.remembery.R;

public class CircleLoader extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String LOG_TAG = "CircleLoader";

    private ILoadAnimationListener mLoadAnimationListener;
    private Paint strokePaint,
            ovalPaint;
    private Path mStrokePath;
    private ValueAnimator valueAnimator;

    private float animatedStartAngle,
            animatedSweepAngle,
            mDensity;
    /**
     * Current size of the arc's box: it starts at 1 and grows with the animated angle until
     * mFullSize is set, while mMaxWidth and mMaxHeight hold the measured size.
     */
    private int mWidth = 1,
            mHeight = 1,
            mMaxWidth,
            mMaxHeight;
    private RectF mStrokeRectF, mOvalRectF;
    private Drawable mLogoDrawable;

    private int mCardsColor;
    private int mLogoColor;

    // set once the loader has grown to its full size
    private boolean mFullSize = false;

    /**
     * Set by endAnimation(); setStrokePaintAlpha fades the stroke only once this is set.
     */
    private boolean mAnimationEnds = false;

    public CircleLoader(Context context) {
        super(context);
        init();
    }

    public CircleLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mStrokePath = new Path();
        animatedSweepAngle = 0;
        mOvalRectF = new RectF();
    }

    /**
     * Builds the only paint onDraw uses, so setColorCard or setColors must be called before the
     * first draw.
     */
    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(mCardsColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.circle_loader_stroke_width));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initPath() {
        mStrokePath.reset();
        // Android measures arc angles clockwise from 3 o'clock, so subtracting 90 starts the arc
        // at 12 o'clock.
        mStrokePath.addArc(mStrokeRectF, animatedStartAngle - 90, animatedSweepAngle);
        postInvalidateOnAnimation();
    }

    private void initRectF() {
        // The stroke width doubles as padding so the whole stroke stays inside the box. With
        // mMaxWidth 200, mWidth 101 and a 4 px stroke, left = 100 - 50 + 4 = 54, using integer
        // halves.
        float strokePadding = getResources().getDimensionPixelSize(R.dimen.circle_loader_stroke_width);

        mStrokeRectF = new RectF(mMaxWidth / 2 - mWidth / 2 + strokePadding, mMaxHeight / 2 - mHeight / 2 + strokePadding,
                mMaxWidth / 2 + mWidth / 2 - strokePadding, mMaxHeight / 2 + mHeight / 2 - strokePadding);

        mOvalRectF = new RectF(mMaxWidth / 2 - mWidth / 2 + strokePadding * 2, mMaxHeight / 2 - mHeight / 2 + strokePadding * 2,
                mMaxWidth / 2 + mWidth / 2 - strokePadding * 2, mMaxHeight / 2 + mHeight / 2 - strokePadding * 2);

        // At small early sizes the doubly inset oval can turn inverted, so it is collapsed to an
        // empty rect.
        if (mOvalRectF.right < mOvalRectF.left || mOvalRectF.bottom < mOvalRectF.top) {
            mOvalRectF.set(0, 0, 0, 0);
        }
    }

    private void setStrokePaintAlpha(float value) {
        // Fades from 255 toward 0 across angles 180 to 358 of the final cycle: at 270, alpha is
        // 255 - 90*255/180 = 127, and at 358 it is 2.
        if (mAnimationEnds && value > 180) {
            strokePaint.setAlpha((int) (255 - (value - 180) * 255 / 180));
        }
    }

    public void endAnimation() {
        mAnimationEnds = true;
        // A repeat count of 0 makes the running cycle the last, and the listener fires when that
        // cycle ends. This expects start() to have run and a load listener to be set.
        valueAnimator.setRepeatCount(0);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLoadAnimationListener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        animatedStartAngle = (float) animator.getAnimatedValue();

        // The offset trims the sweep more in the first half. At angle 1 the sweep is about -25 -
        // 0.03 + 1 = -24, which is clamped below. At 180 it is -5 - 180*sin(0.69) + 180, about 60
        // degrees.
        int sweepOffset = animatedStartAngle < 180 ? -25 : -5;

        animatedSweepAngle =
                (float) (sweepOffset - animatedStartAngle * Math.sin(Math.pow(Math.toRadians(animatedStartAngle / 4.6f) + 0.1, 1.5))
                        + animatedStartAngle);

        // A negative sweep would draw counter-clockwise, so it is floored at 0.1 degree.
        animatedSweepAngle = animatedSweepAngle < 0 ? 0.1f : animatedSweepAngle;

        // Once set, the loader stays at full size for every later cycle, because mFullSize is
        // never cleared.
        if (animatedStartAngle > 356)
            mFullSize = true;

        // Before that, the box scales with the angle. For example, mMaxWidth 200 at angle 180
        // gives 200*180/360 + 1 = 101, and the +1 keeps the size above zero.
        mWidth = mFullSize ? mMaxWidth : (int) (mMaxWidth * animatedStartAngle / 360 + 1);
        mHeight = mFullSize ? mMaxHeight : (int) (mMaxHeight * animatedStartAngle / 360 + 1);

        setStrokePaintAlpha(animatedStartAngle);

        initRectF();
        initPath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas != null) {
            canvas.drawPath(mStrokePath, strokePaint);
        }
    }

    @Override
    public void onMeasure(int origWidth, int origHeight) {
        super.onMeasure(origWidth, origHeight);

        // Takes the spec sizes as the maximum box and starts at full size. The next animation
        // update shrinks it again unless mFullSize is already set.
        mMaxWidth = MeasureSpec.getSize(origWidth);
        mMaxHeight = MeasureSpec.getSize(origHeight);
        mWidth = mMaxWidth;
        mHeight = mMaxHeight;

        mDensity = getResources().getDisplayMetrics().density;
    }

    public CircleLoader setColorCard(int color) {
        mCardsColor = color;
        initPaints();
        return this;
    }

    public CircleLoader setColors(int color, int logo) {
        mCardsColor = color;
        mLogoColor = logo;
        initPaints();
        return this;
    }

    public CircleLoader setLoadAnimationListener(ILoadAnimationListener listener) {
        mLoadAnimationListener = listener;
        return this;
    }

    //================================================================
    //           Interfaces
    //================================================================

    public interface ILoadAnimationListener {
        void onAnimationEnd();
    }

    public void start() {
        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(this);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(1000);
        // Runs angles 1 to 358 over one second with ease-in-out, restarting forever until
        // endAnimation sets the repeat count to 0.
        valueAnimator.setFloatValues(1f, 360f - 2);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

}
