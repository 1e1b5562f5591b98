package ua.garsarex.remembery.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ua.garsarex.remembery.interfaces.PathClippingView;

/**
 * Clips the added views to a circle whose radius runs between 0 and the distance that covers the
 * given area: opening grows it, closing shrinks it. This class keeps the inside of the circle.
 * The circle centre is in the container's coordinates.
 */
public class CircularClipAnimation implements ValueAnimator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

    public ValueAnimator mAnimator;
    public List<PathClipingViewInfo> mViewInfos = new ArrayList<>();
    public boolean mOpen;
    public ViewGroup mContainer;
    public View mAnchorView;
    public float mCircleX;
    public float mCircleY;
    public float mCircleRadius;

    public CircularClipAnimation(ViewGroup container) {
        mContainer = container;
        mAnimator = new ValueAnimator();
        mAnimator.addListener(this);
        mAnimator.addUpdateListener(this);
    }

    public void addView(View view, PathClippingView clippingView) {
        PathClipingViewInfo ci = new PathClipingViewInfo(view, clippingView);
        updateOffset(ci);
        mViewInfos.add(ci);
    }

    public void addListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    /**
     * Runs the circle over the area left, top, right, bottom (container coordinates). A non-null
     * anchor moves the centre to the anchor's centre, on every frame.
     */
    public void start(boolean open, int left, int top, int right, int bottom, View anchor) {
        mOpen = open;
        mAnchorView = anchor;
        if (anchor != null) {
            updateCircleCenterTo(anchor);
        }
        // Offsets are taken again here, since views added before layout had none yet.
        for (int i = 0; i < mViewInfos.size(); i++) {
            updateOffset(mViewInfos.get(i));
        }
        // The farthest corner of the area from the centre.
        float dx = Math.max(Math.abs(mCircleX - left), Math.abs(right - mCircleX));
        float dy = Math.max(Math.abs(mCircleY - top), Math.abs(bottom - mCircleY));
        float maxRadius = (float) Math.hypot(dx, dy);
        if (open) {
            mAnimator.setFloatValues(0f, maxRadius);
        } else {
            mAnimator.setFloatValues(maxRadius, 0f);
        }
        mAnimator.start();
    }

    /**
     * Puts the circle centre on the centre of the view.
     */
    public void updateCircleCenterTo(View view) {
        int[] position = positionInContainer(view);
        mCircleX = position[0] + view.getWidth() / 2f;
        mCircleY = position[1] + view.getHeight() / 2f;
    }

    private void updateOffset(PathClipingViewInfo ci) {
        int[] position = positionInContainer(ci.mView);
        ci.mOffset.set(-position[0], -position[1]);
    }

    /**
     * The view's top left corner in the container's coordinates.
     */
    private int[] positionInContainer(View view) {
        int[] viewLoc = new int[2];
        int[] containerLoc = new int[2];
        view.getLocationInWindow(viewLoc);
        mContainer.getLocationInWindow(containerLoc);
        return new int[] { viewLoc[0] - containerLoc[0], viewLoc[1] - containerLoc[1] };
    }

    @Override
    public void onAnimationStart(Animator animator) {
        for (int i = 0; i < mViewInfos.size(); i++) {
            mViewInfos.get(i).mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        for (int i = 0; i < mViewInfos.size(); i++) {
            PathClipingViewInfo ci = mViewInfos.get(i);
            ci.mClippingView.setClipPath(null);
            // Opened, the views stay fully shown; closed, they are hidden.
            ci.mView.setVisibility(mOpen ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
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
            ci.mClippingView.setClipPath(ci.mPath);
        }
    }
}
