/*
 * Single-method callback run when an animation has finished.
 */
package ua.garsarex.remembery.interfaces;

public interface OnAnimationEndListener {
    void onAnimationEndListener();
}
