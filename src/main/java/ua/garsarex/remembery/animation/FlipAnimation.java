/*
 * Tilts a view about its horizontal centre line through a quarter turn in a fixed 1000 ms, as one
 * half of a card flip: inAnim true swings it from edge-on to flat, false swings it from flat to
 * edge-on. Each frame's matrix comes from a Camera created in initialize, which must run before
 * applyTransformation.
 */
package ua.garsarex.remembery.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final long ANIM_DURATION = 1000;

    private boolean forward = true;
    private boolean inAnim = false;

    private Camera camera;
    private float centerX;
    private float centerY;

    private View fromView;
    private View toView;

    public FlipAnimation(boolean inAnim) {

        this.inAnim = inAnim;

        setDuration(ANIM_DURATION);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // At t=0.5 the out half gives 45; the in half gives 135, less 180 is -45, so it runs from
        // -90 to 0.
        double angle = inAnim ? 90 + 90 * interpolatedTime : 90 * interpolatedTime;
        if (inAnim) {
            angle -= 180;
        }

        float rotX = (float) (forward ? -angle : angle);

        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.getMatrix(matrix);
        camera.rotateX(rotX);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin and back makes the turn pivot on the view's centre, not
        // its top-left corner.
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

    public void reverse() {
        forward = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }
}
