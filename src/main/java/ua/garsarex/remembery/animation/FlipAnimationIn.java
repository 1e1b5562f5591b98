/*
 * Tilts a view about its horizontal centre line from edge-on to flat, as the incoming half of a
 * card flip paired with FlipAnimationOut. Its duration is read from stored preferences, and it
 * waits that same length of time before it starts. Each frame shifts the view along the z axis in
 * proportion to the tilt, and the Camera created in initialize must exist before
 * applyTransformation runs.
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

public class FlipAnimationIn extends Animation {

    private final long ANIM_DURATION = 1000;

    private boolean forward = true;

    private Camera camera;
    private float centerX;
    private float centerY;
    private int sizeMultiplayer;

    private View fromView;
    private View toView;


    public FlipAnimationIn(Context context, boolean reverse) {

        forward = !reverse;

        // The stored factor is in seconds, so 0.4 gives 400 ms; with no stored value, the
        // dimension resource is used instead.
        long animSpeedMs = (long) (context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getFloat("animSpeedFactor", context.getResources().getDimension(R.dimen.stock_speed_factor)) * 1000);

        // Waiting one full duration lets an outgoing flip of the same length finish first.
        setStartOffset(animSpeedMs);
        setDuration(animSpeedMs);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        final double angle = 90 - (90 * interpolatedTime);

        float rotX = (float) (forward ? -angle : angle);

        final Matrix matrix = t.getMatrix();
        camera.save();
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

    public FlipAnimationIn setReverse(boolean reverse) {
        forward = !reverse;
        return this;
    }
}
