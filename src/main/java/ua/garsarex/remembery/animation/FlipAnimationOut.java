/*
 * Tilts a view about its horizontal centre line from flat to edge-on, as the outgoing half of a
 * card flip, over a duration read from stored preferences. Unlike FlipAnimationIn, it starts at
 * once with no offset. Each frame builds the matrix from a Camera created in initialize, which
 * must run before applyTransformation.
 */
package ua.garsarex.remembery.animation;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ua.garsarex.remembery.R;

public class FlipAnimationOut extends Animation {

    private final long ANIM_DURATION = 1000;

    private boolean forward = true;

    private Camera camera;
    private float centerX;
    private float centerY;
    private int sizeMultiplayer;

    private View fromView;
    private View toView;


    public FlipAnimationOut(Context context, boolean reverse) {

        forward = !reverse;

        long animSpeedMs = (long) (context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getFloat("animSpeedFactor", context.getResources().getDimension(R.dimen.stock_speed_factor)) * 1000);

        setDuration(animSpeedMs);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Going forward, rotX runs from 0 to 90, and a forward FlipAnimationIn then runs from -90
        // to 0, so the two halves together keep turning in one direction.
        final double angle = -90 * interpolatedTime;

        float rotX = (float) (forward ? -angle : angle);

        final Matrix matrix = t.getMatrix();
        camera.save();
        // The z shift grows with the tilt: 0 when the view is flat, 90 at 45 degrees and 180 at 90
        // degrees.
        camera.translate(0, 0, Math.abs(rotX) * 2);
        camera.getMatrix(matrix);
        camera.rotateX(rotX);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    public FlipAnimationOut setReverse(boolean reverse) {
        forward = !reverse;
        return this;
    }
}
