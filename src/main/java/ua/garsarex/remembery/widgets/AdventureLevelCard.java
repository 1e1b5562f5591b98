/*
 * A level-select card with three children: a completed-level circle with a row of stars over it,
 * an opened-level button and a locked-level outline. init builds all three from the position and
 * tints them with a face color read from card_face_color_<position+1>, shaded away from the theme
 * background. initStars rebuilds the star row from mStarsNumber, and updateStars and setPadding
 * keep that row's margins offset by the card's padding. The completed and opened buttons share one
 * click listener and use the card as touch listener, while the locked button only gets the touch
 * listener.
 */
package ua.garsarex.remembery.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ua.garsarex.remembery.R;
import ua.garsarex.remembery.adapters.ImageViewAdapter;
import ua.garsarex.remembery.utils.ColorUtils;

public class AdventureLevelCard<T> extends LevelCard {

    /**
     * Side of each square level button in pixels, cast to int in init.
     */
    private float mGridWidth;
    /**
     * Star count given at construction; init copies it into mStarsNumber.
     */
    private int mStars;
    /**
     * Face color after shading; it tints the buttons and is returned by getColor.
     */
    private int color;
    private GridView starsGrid;
    /**
     * Star count the grid is currently built for; updateStars replaces it.
     */
    public int mStarsNumber = 0;

    public AdventureLevelCard(Context context, int position, float mGridWidth, int mStars) {
        super(context, position);
        this.mGridWidth = mGridWidth;
        this.mStars = mStars;
    }

    @Override
    public void init() {

        handler = new Handler();

        setClipToPadding(false);
        setClipChildren(false);

        mButtonPressed = new ButtonPressed();
        int buttonWidth;
        // Clears children so a repeated init does not add a second set of buttons.
        this.removeAllViews();

        int backgroundColor = ColorUtils.getColor(mContext, "backgroundColor");

        // Get the pane color
        String cardFaceColor = "card_face_color_" + (mPosition + 1);
        // Looks the color up by name, so position 0 reads card_face_color_1; getIdentifier returns
        // 0 when no such color exists, and getColor then throws.
        int cardFaceColorId =
                getResources().getIdentifier(cardFaceColor, "color", mContext.getPackageName());

        color = mContext.getResources().getColor(cardFaceColorId);
        // A face too near the background, or one that is bright on a bright background, is
        // replaced by ColorUtils.getColorShade; && binds tighter than ||, so the brightness branch
        // needs both colors bright.
        if (ColorUtils.isACloseShades(color, ColorUtils.getColor(mContext,
                "backgroundColor")) ||
                ColorUtils.isBright(
                        ColorUtils.getColor(mContext, "backgroundColor")) &&
                        ColorUtils.isBright(color)) {
            color = ColorUtils.getColorShade(color);
        }

        // Same test on the result, so the color is shaded a second time if it still clashes.
        if (ColorUtils.isACloseShades(color, backgroundColor) ||
                ColorUtils.isBright(backgroundColor) && ColorUtils.isBright(color)) {
            color = ColorUtils.getColorShade(color);
        }

        // Created before initStars, which configures this grid.
        starsGrid = new GridView(getContext());

        mStarsNumber = mStars;

        initStars();

        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Add completed level button
        FrameLayout frameLayout = new FrameLayout(mContext);
        buttonWidth = (int) mGridWidth;
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(buttonWidth,
                buttonWidth);

        mCompletedLevel = new RelativeLayout(mContext);
        mCompletedLevel.setLayoutParams(params);
        mCompletedLevel.setPadding(0, 0, 0, 0);
        // Inflated with attachToRoot false and then added explicitly, so the layout's root becomes
        // the child of mCompletedLevel.
        mCompletedLevel.addView(
                inflater.inflate(R.layout.level_button_completed, mCompletedLevel, false));
        TextView levelTitle = (TextView) mCompletedLevel.findViewById(
                R.id.level_title);
        levelTitle.setText(String.valueOf(mPosition + 1));
        levelTitle.setTextSize(32);
        levelTitle.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
        mCompletedLevel.setBackgroundResource(R.drawable.circle);
        // SRC_ATOP keeps the circle's shape and paints it in the face color.
        mCompletedLevel.getBackground()
                .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mCompletedLevel.setOnClickListener(mButtonPressed);
        mCompletedLevel.setOnTouchListener(this);
        mCompletedLevel.setClickable(true);

        frameLayout.addView(mCompletedLevel);
        
        // Added after the button, so the stars draw over it inside the same frame.
        frameLayout.addView(starsGrid);

        addView(frameLayout);

        // Add opened level button
        mOpenedLevel = new Button(mContext);
        mOpenedLevel.setLayoutParams(params);
        mOpenedLevel.setPadding(0, 0, 0, 0);
        mOpenedLevel.setText(Integer.toString(mPosition + 1));
        mOpenedLevel.setTextSize(32);
        mOpenedLevel.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
        mOpenedLevel.setBackgroundResource(R.drawable.circle);
        mOpenedLevel.getBackground()
                .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mOpenedLevel.setOnClickListener(mButtonPressed);
        mOpenedLevel.setClickable(true);
        mOpenedLevel.setOnTouchListener(this);
        addView(mOpenedLevel);

        // Background of the locked level button
        int drawAlpha = ColorUtils.setAlpha(color, 0.6f);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0, 0});
        gd.setShape(GradientDrawable.OVAL);
        // The stroke is 3dp converted to pixels, e.g. 9px at density 3, drawn in the face color at
        // 60% alpha, which also colors the locked label.
        gd.setStroke((int) (3 * getResources().getDisplayMetrics().density), drawAlpha);
        gd.setCornerRadius((int) (2 * getResources().getDisplayMetrics().density));
        // The fill is the background color, so the locked button shows as an outline ring.
        gd.setColor(ColorUtils.getColor(mContext, "backgroundColor"));

        // Add locked level button
        mLockedLevel = new Button(mContext);
        mLockedLevel.setLayoutParams(params);
        mLockedLevel.setPadding(0, 0, 0, 0);
        mLockedLevel.setText(Integer.toString(mPosition + 1));
        mLockedLevel.setTextSize(32);
        mLockedLevel.setTextColor(drawAlpha);
        mLockedLevel.setBackgroundDrawable(gd);
        // Clickable with a touch listener, but it gets no click listener here.
        mLockedLevel.setClickable(true);
        mLockedLevel.setOnTouchListener(this);
        addView(mLockedLevel);

        setAnimateFirstView(true);
        canAnimate();
    }

    public void updateStars(int stars) {
        this.mStarsNumber = stars;

        // initStars gives the grid new params with fresh margins, so the padding is added again
        // below.
        initStars();

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) starsGrid.getLayoutParams();
        // Example: left padding 20, top padding 10 and a 30px star give margins left 10 and top
        // 40; only half the left padding is applied.
        layoutParams.setMargins(getPaddingLeft() / 2 + layoutParams.leftMargin,
                getPaddingTop() + layoutParams.topMargin,
                getPaddingRight() + layoutParams.rightMargin,
                getPaddingBottom() + layoutParams.bottomMargin);
    }

    private void initStars() {
        // Stars Grid
        Drawable starSmall = getResources().getDrawable(R.drawable.sm_star);
        int starWidth = starSmall.getIntrinsicWidth();
        // Gap between stars, truncated: starWidth 30 gives 17.
        int spacing = (int) (starWidth / 1.67);
        // Row width for all stars and the gaps between them: 3 stars of 30px give 90 + 34 = 124.
        int gridWidth = starWidth * mStarsNumber + spacing * (mStarsNumber - 1);
        FrameLayout.LayoutParams gridParams =
                new FrameLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top margin equals the star width, right margin depends on the star size in dp
        int rightMargin = 0;
        float density = getResources().getDisplayMetrics().density;
        // Compares the star width in dp: 30px at density 3 is 10dp, so the margin is 17 / 3 = 5;
        // smaller stars get half the gap.
        if (starWidth / density >= 10) {
            rightMargin = spacing / 3;
        } else {
            rightMargin = spacing / 2;
        }
        gridParams.setMargins(0, starWidth, rightMargin, 0);
        gridParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        ArrayList<ImageView> starViewList = new ArrayList<>();

        // With no stars the empty grid would cover the card and take its touches.
        starsGrid.setVisibility(mStarsNumber != 0 ? VISIBLE : GONE);
        // With no stars nothing else is set, so the previous params and adapter stay in place.
        if (mStarsNumber != 0) {
            for (int i = 0; i < mStarsNumber; i++) {
                AbsListView.LayoutParams starParams = new AbsListView.LayoutParams(starWidth, starWidth);

                ImageView cellView = new ImageView(getContext());
                cellView.setPadding(0, 0, 0, 0);
                cellView.setLayoutParams(starParams);
                cellView.setImageResource(R.drawable.sm_star);
                // Stars are tinted in the background color, contrasting with the face-colored
                // circle beneath.
                cellView.setColorFilter(ColorUtils.getColor(mContext, "backgroundColor"));

                starViewList.add(cellView);
            }

            starsGrid.setLayoutParams(gridParams);
            starsGrid.setHorizontalSpacing(spacing);
            // One column per star keeps every star on a single row.
            starsGrid.setNumColumns(mStarsNumber);
            starsGrid.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            starsGrid.setColumnWidth(starWidth);
            starsGrid.setAdapter(new ImageViewAdapter(starViewList));
        }
    }

    @Override
    public void showOpenedLevel() {
        // An opened level is displayed through the same call as a completed one.
        showCompletedLevel();
    }

    @Override
    public void setPadding(int l, int t, int r, int b) {
        // The margins hold the old padding, as updateStars adds it: it is taken out again.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) starsGrid.getLayoutParams();
        // Only the change in padding is applied: left padding raised from 20 to 40 moves
        // leftMargin by 40/2 - 20/2 = 10.
        layoutParams.setMargins(l / 2 - getPaddingLeft() / 2 + layoutParams.leftMargin,
                t - getPaddingTop() + layoutParams.topMargin,
                r - getPaddingRight() + layoutParams.rightMargin,
                b - getPaddingBottom() + layoutParams.bottomMargin);
        // Super is called last, so the getPadding calls above still read the old padding.
        super.setPadding(l, t, r, b);
    }

    /**
     * Exposes the shaded face color computed in init.
     */
    public int getColor() {
        return color;
    }
}
