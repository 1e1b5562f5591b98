package ua.garsarex.remembery.adapters;

import android.widget.ImageView;

import java.util.List;

/**
 * The adventure level card's stars: an ImageAdapter of ImageViews.
 */
public class ImageViewAdapter extends ImageAdapter {

    public ImageViewAdapter(List<ImageView> views) {
        super(views);
    }
}
