package ua.garsarex.remembery.animation;

import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import ua.garsarex.remembery.interfaces.PathClippingView;

/**
 * One view clipped by a CircularClipAnimation: the view shown or hidden, the view that takes the
 * clip path, the path itself, and the offset that turns container coordinates into the clipping
 * view's own.
 */
public class PathClipingViewInfo {

    public View mView;
    public PathClippingView mClippingView;
    public Path mPath = new Path();
    public Point mOffset = new Point();

    public PathClipingViewInfo(View view, PathClippingView clippingView) {
        mView = view;
        mClippingView = clippingView;
    }
}
