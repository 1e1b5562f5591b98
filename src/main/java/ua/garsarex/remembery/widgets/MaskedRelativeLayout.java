/*
 * A RelativeLayout that clips the drawing of its children to a path set through setClipPath; with
 * no path it draws as usual.
 */
package ua.garsarex.remembery.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ua.garsarex.remembery.interfaces.PathClippingView;

public class MaskedRelativeLayout extends RelativeLayout implements PathClippingView {

    private Path mClipPath;

    public MaskedRelativeLayout(Context context) {
        super(context);
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (mClipPath != null) {
            // Saving and restoring confines the clip to the children and keeps it off whatever is
            // drawn afterwards.
            canvas.save();
            canvas.clipPath(mClipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void setClipPath(Path path) {
        // Both calls schedule a redraw so the new clip shows.
        mClipPath = path;
        postInvalidateOnAnimation();
        postInvalidate();
    }
}
