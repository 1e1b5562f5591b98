package ua.garsarex.remembery.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Hands a grid the views it was given, one per cell, as they are. Each item is its view, as
 * LockedGridView expects. The game grid gives it its ImageCards.
 */
public class ImageAdapter extends BaseAdapter {

    private final List<? extends View> mViews;

    public ImageAdapter(List<? extends View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object getItem(int position) {
        return mViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mViews.get(position);
    }
}
