/*
 * A GridView that can lock scrolling and that, after each layout pass, offsets its item views so
 * rows or columns interlock in a pattern picked by a ShapeView shape code, and shrinks children as
 * they scroll past the top. The adapter given to setAdapter is kept, and layoutChildren treats
 * each adapter item as a View, so the items must be the views the grid shows. Shape code and
 * padding should be set before layout for the offsets to apply; setScrollingEnabled(false) stops
 * touch interception and finger-up handling.
 */
package ua.garsarex.remembery.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.List;

public class LockedGridView extends GridView {

    public List<Integer> mBrokenItemsList;

    private float touchDownX;
    private float touchDownY;

    /**
     * When false, touches are never intercepted and ACTION_UP is not passed to the grid.
     */
    private boolean mScrollable = true;

    private ListAdapter mAdapter;

    private int itemsPadding;
    /**
     * Shape code from the ShapeView constants; 0 is CIRCLE, so the column offset applies until
     * another shape is set.
     */
    private int mItemsShape = 0;

    public LockedGridView(Context context) {
        super(context);
        init();
    }

    public LockedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() { }

    public int getItemsShape() {
        return mItemsShape;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    // Shifts items so that rows or columns interlock according to the items shape
    @Override
    public void layoutChildren() {
        super.layoutChildren();
        if (mAdapter == null) {
            return;
        }

        int offsetItem = 0;
        int translation;
        View v;
        int numColumns = getNumColumns();
        int numRows = mAdapter.getCount() / numColumns;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            int row = i / numColumns;
            int column = i % numColumns;
            // Translations go onto the adapter's item objects cast to View; null items are
            // skipped.
            v = (View) mAdapter.getItem(i);
            if (v != null) {
                if (mItemsShape == ShapeView.HEXAGON_A) {
                    // Even rows shift right and odd rows left by half the padding: padding 20
                    // gives +10 and -10, and integer division turns padding 15 into +7 and -7.
                    offsetItem = row % 2 == 0 ? itemsPadding : -itemsPadding;
                    translation = offsetItem / 2;
                    v.setTranslationX(translation);
                } else if (mItemsShape == ShapeView.HEXAGON || mItemsShape == ShapeView.CIRCLE) {
                    // With an odd column count even columns move down and odd columns up by half
                    // the padding; with an even count it is reversed, so with 4 columns column 0
                    // moves up.
                    if (numColumns % 2 != 0) {
                        if (column % 2 != 0) {
                            offsetItem = -itemsPadding;
                        } else {
                            offsetItem = itemsPadding;
                        }
                    } else if (numColumns % 2 == 0) {
                        if (column % 2 == 0) {
                            offsetItem = -itemsPadding;
                        } else {
                            offsetItem = itemsPadding;
                        }
                    }
                    translation = offsetItem / 2;
                    v.setTranslationY(translation);
                } else if (mItemsShape == ShapeView.CIRCLE_ADVENTURE) {
                    // Only odd rows move, right by the full padding, staggering every other row;
                    // RECTANGLE gets no offset.
                    if (row % 2 != 0) {
                        translation = itemsPadding;
                        v.setTranslationX(translation);
                    }
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches to the children, so the grid never takes over a drag to
        // scroll.
        if (!mScrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    // Shrinks children as they scroll past the top edge
    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        int heightThreshold = 12;
        int childCount = getChildCount();
        Rect globalRect = new Rect();
        getDrawingRect(globalRect);
        for (int i = 0; i < childCount; i++) {
            float targetScale;
            View view = getChildAt(i);
            if (view != null) {
                // Distance of the child's top below the visible top edge; negative once it has
                // scrolled above it.
                float localHeigth = ((float) view.getTop() - (float) globalRect.top);
                // More than 12 px above: scale falls linearly to 0 at 90 px, so 45 px above gives
                // (90-45)/90 = 0.5. Less than 12 px above, or below the edge, gives full size;
                // exactly 12 px above keeps the current scale.
                if (localHeigth < -heightThreshold) {
                    if (-localHeigth > 90) {
                        localHeigth = -90;
                    }
                    targetScale = (90 - (-localHeigth)) / 90;
                } else if (localHeigth > -heightThreshold) {
                    targetScale = 1;
                } else {
                    continue;
                }
                view.setScaleX(targetScale);
                view.setScaleY(targetScale);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, finger-up returns false without reaching the grid, so no click is
        // performed; other actions always go to super.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mScrollable) {
                return super.onTouchEvent(ev);
            }
            return mScrollable;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Kept so layoutChildren can reach the item views.
        mAdapter = adapter;
    }

    public void setBrokenItemsList(List<Integer> brokenItemsList) {
        mBrokenItemsList = brokenItemsList;
    }

    public void setItemsPadding(int padding) {
        itemsPadding = padding;
    }

    public void setItemsShape(int itemsShape) {
        mItemsShape = itemsShape;
    }

    public void setScrollingEnabled(boolean scrollable) {
        mScrollable = scrollable;
    }
}
