package ua.garsarex.remembery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A view that holds an adapter and a selected position, and tells its listener when the user
 * selects another item.
 */
public abstract class AdapterViewICS<T extends Adapter> extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterViewICS<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterViewICS<?> parent);
    }

    protected T mAdapter;
    protected int mSelectedPosition = -1;
    private OnItemSelectedListener mOnItemSelectedListener;

    public AdapterViewICS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Called for a selection the user made. Selections made from code do not come here.
     */
    protected void fireOnSelected(View view) {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(this, view, mSelectedPosition,
                    mAdapter.getItemId(mSelectedPosition));
        }
    }
}
