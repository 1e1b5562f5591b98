/*
 * Clips each tracked view to the area outside an animated circle, so a circular hole grows or
 * shrinks across it over 500 ms. Each frame recentres the circle on the anchor view and rebuilds
 * every clip path. At the end the clips are dropped, and each view is hidden or shown according to
 * mOpen.
 */
package ua.garsarex.remembery.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import ua.garsarex.remembery.activities.GameActivity;

public class InversedCircularClipAnimation extends CircularClipAnimation {

    public InversedCircularClipAnimation(ViewGroup targetView) {
        super(targetView);
        mAnimator.setDuration(500);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        for (int i = 0; i < mViewInfos.size(); i++) {
            PathClipingViewInfo ci = mViewInfos.get(i);
            ci.mClippingView.setClipPath(null);
            ci.mView.setVisibility(mOpen ? View.GONE : View.VISIBLE);
        }

        // When not open, the GameActivity that owns the container closes with no exit transition;
        // the cast fails if the context is of any other type.
        if (!mOpen) {
            ((GameActivity)mContainer.getContext()).finish();
            ((GameActivity)mContainer.getContext()).overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (mAnchorView != null) {
            updateCircleCenterTo(mAnchorView);
        }

        mCircleRadius = (float) valueAnimator.getAnimatedValue();

        for (int i = 0; i < mViewInfos.size(); i++) {
            PathClipingViewInfo ci = mViewInfos.get(i);
            ci.mPath.reset();
            ci.mPath.addCircle(mCircleX + ci.mOffset.x, mCircleY + ci.mOffset.y, mCircleRadius, Path.Direction.CW);
            ci.mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            ci.mClippingView.setClipPath(ci.mPath);
        }
    }
}
