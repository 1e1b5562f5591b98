package ua.garsarex.remembery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Shows the selected item of its adapter (the adapter's getView). A click lists the adapter's
 * drop-down views in a dialog; picking another item selects it and tells the listener.
 */
public class SpinnerICS extends AdapterViewICS<SpinnerAdapter> {

    public SpinnerICS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        mAdapter = adapter;
        setSelection(adapter.getCount() > 0 ? 0 : -1, false);
    }

    /**
     * Selects from code: the item is shown, the listener is not told. animate is not used.
     */
    public void setSelection(int position, boolean animate) {
        mSelectedPosition = position;
        showSelected();
    }

    private View showSelected() {
        removeAllViews();
        if (mSelectedPosition < 0) return null;
        View view = mAdapter.getView(mSelectedPosition, null, this);
        addView(view);
        return view;
    }

    @Override
    public boolean performClick() {
        if (!super.performClick() && mAdapter != null) {
            new AlertDialog.Builder(getContext())
                    .setAdapter(new DropDownAdapter(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Picking the shown item again changes nothing.
                            if (which == mSelectedPosition) return;
                            mSelectedPosition = which;
                            fireOnSelected(showSelected());
                        }
                    })
                    .show();
        }
        return true;
    }

    /**
     * The adapter's drop-down views, as a list the dialog can show.
     */
    private class DropDownAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getDropDownView(position, convertView, parent);
        }
    }
}
