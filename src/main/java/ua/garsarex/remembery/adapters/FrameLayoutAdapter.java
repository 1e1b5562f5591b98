package ua.garsarex.remembery.adapters;

import android.widget.FrameLayout;

import java.util.List;

/**
 * The result dialog's stars: an ImageAdapter of FrameLayouts.
 */
public class FrameLayoutAdapter extends ImageAdapter {

    public FrameLayoutAdapter(List<FrameLayout> views) {
        super(views);
    }
}
