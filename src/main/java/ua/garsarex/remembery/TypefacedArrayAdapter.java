package ua.garsarex.remembery;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * An ArrayAdapter of strings whose rows are TextViews (the row's root is the TextView) drawn in
 * one typeface and style. The selected item also shows the arrow drawable at its end.
 */
public class TypefacedArrayAdapter extends ArrayAdapter<CharSequence> {

    private final Typeface mTypeface;
    private final int mStyle;
    private int mArrowRes;

    public TypefacedArrayAdapter(Context context, int layoutRes, CharSequence[] items, Typeface typeface, int style) {
        super(context, layoutRes, items);
        mTypeface = typeface;
        mStyle = style;
    }

    /**
     * A null typeface takes the default one in the given style.
     */
    public static TypefacedArrayAdapter createFromResource(Context context, int arrayRes, int layoutRes, Typeface typeface, int style) {
        CharSequence[] items = context.getResources().getTextArray(arrayRes);
        return new TypefacedArrayAdapter(context, layoutRes, items, typeface, style);
    }

    public void setArrowRes(int arrowRes) {
        mArrowRes = arrowRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(mTypeface, mStyle);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, mArrowRes, 0);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(mTypeface, mStyle);
        return view;
    }
}
