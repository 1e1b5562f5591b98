/*
 * Shows one page of a pack pager. The page position and open flag come from the arguments bundle,
 * or from saved state when the fragment is recreated. The position is mapped through the pack
 * order to a pack index, which selects the pack's name and pager drawable. A released touch on the
 * image or the locked-button container plays a zoom-out-and-back animator, and a click on the
 * image asks GameMenuActivity to start the last level for this page. openPack reveals a locked
 * pack with a circular clip and a fade-in, and updatePrice shows the unlock cost. Both read mView,
 * so they need onViewCreated to have run first.
 */
package ua.garsarex.remembery.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ua.garsarex.remembery.R;
import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.animation.CircularClipAnimation;
import ua.garsarex.remembery.animation.InversedCircularClipAnimation;
import ua.garsarex.remembery.utils.ColorUtils;
import ua.garsarex.remembery.utils.Prefs;
import ua.garsarex.remembery.utils.Utils;
import ua.garsarex.remembery.widgets.MaskedRelativeLayout;

public class ThemeFragment extends Fragment implements View.OnTouchListener{

    public int mPage = 0;
    public ImageView themeImageView;
    public int mThemeImageResId;
    public boolean themeIsOpened = false;
    public String mThemeName;
    private ViewGroup mRootView;
    private View mView;
    private boolean mClickable;
    public ThemeFragment mThisFragment = this;
    public Drawable menuPagerDrawable;
    private int themeIndex;
    private int drawableId;
    private SharedPreferences sharedPref;
    private ColorMatrixColorFilter openPackFilter;
    private ColorMatrix openPackMatrix;


    /**
     * Counts set bits by clearing the lowest set bit on each pass, so the loop runs once per set
     * bit; for example 0b1011 becomes 1010, then 1000, then 0, which returns 3.
     */
    private int bitCounter(int n){
        int count =0;
        while (n!=0){
            count++;
            n &= (n-1);
        }
        return count;
    }

    /**
     * packs_order gives the pack id shown at position mPage, and that id's position in packs_id is
     * the index used for names and drawables; rerun whenever mPage changes.
     */
    private void updateThemeIndex() {
        themeIndex = Utils.indexOf(
                getResources().getStringArray(R.array.packs_id), getResources().getStringArray(R.array.packs_order)[mPage]);
    }

    /**
     * Enables the touch animations in onTouch, and attaches the click listener only if the image
     * view already exists.
     */
    public void attachListener() {
        mClickable = true;
        if(themeImageView != null)
            themeImageView.setOnClickListener(themeImageViewClickListener);
    }

    /**
     * Puts a saturation filter on the given drawable itself and returns that same object;
     * saturation 0 gives grays and 1 keeps the colors.
     */
    public Drawable convertToGrayscale(Drawable drawable, float saturation)
    {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);

        return drawable;
    }

    /**
     * Makes onTouch return early and removes the image click handler.
     */
    public void detachListener() {
        mClickable = false;
        if(themeImageView != null) {
            themeImageView.setOnClickListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle, because the next lines read from
        // it directly.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_theme, container, false);
        Bundle bundle=this.getArguments();
        mPage = bundle.getInt("position", 0);
        updateThemeIndex();
        themeIsOpened = bundle.getBoolean("themeIsOpened", false);
        // The name is looked up by themeIndex, so updateThemeIndex has to run before this line.
        mThemeName = getResources().getStringArray(R.array.packs_names)[themeIndex];
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewCreated reads these keys back, and they take precedence over the argument values.
        outState.putInt("mPage", mPage);
        outState.putBoolean("themeIsOpened", themeIsOpened);
    }

    /**
     * Casts the host to GameMenuActivity, so the fragment works only inside that activity.
     */
    private View.OnClickListener themeImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((GameMenuActivity) getActivity())
                    .startLastLevel(view, mPage);
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every path returns false, so the touched view still gets its normal click handling after
        // the animation starts.
        if (!mClickable){
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                final RelativeLayout lockedButtonContainer = (RelativeLayout)mView.findViewById(R.id.locked_button_container);
                // A fresh animator is inflated on each release, so every tap gets its own
                // animation instance.
                AnimatorSet lockedButtonAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(
                        this.getActivity(),
                        R.animator.card_zoom_out_n_back);
                switch (view.getId()) {
                    case R.id.locked_button_container:
                        lockedButtonAnimatorSet.setTarget(lockedButtonContainer);
                        break;
                    // A locked pack's image falls through to default and returns without
                    // animating.
                    case R.id.theme_image:
                        if(themeIsOpened) {
                            lockedButtonAnimatorSet.setTarget(themeImageView);
                            break;
                        }
                    default:
                        return false;
                }
                lockedButtonAnimatorSet.start();
                break;
            case MotionEvent.ACTION_DOWN:
            default:
                return false;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state wins over the arguments, and the index is recomputed because mPage may have
        // changed.
        if(savedInstanceState != null){
            mPage = savedInstanceState.getInt("mPage", 0);
            updateThemeIndex();
            themeIsOpened = savedInstanceState.getBoolean("themeIsOpened", themeIsOpened);
        }
        mView = view;
        // Every pack id needs a drawable named "<id>_pager_image" in the app package.
        drawableId = getResources().getIdentifier(
                getResources().getStringArray(R.array.packs_id)[themeIndex] + "_pager_image", "drawable", getActivity().getPackageName());
        menuPagerDrawable = getResources().getDrawable(drawableId);
        themeImageView = (ImageView)mView.findViewById(R.id.theme_image);
        themeImageView.setOnTouchListener(this);
        // Retry until the pager image is available, then show it
        Handler waitForImageHandler = new Handler();
        // Re-posts itself every 100 ms until both the drawable and the image view are non-null. It
        // then sets the image, and for a locked pack it calls setLockedPack.
        Runnable waitForImageRunnable = new Runnable() {
            @Override
            public void run() {
                if (menuPagerDrawable != null && themeImageView != null) {
                    themeImageView.setImageDrawable(menuPagerDrawable);
                    if(!themeIsOpened){
                        setLockedPack();
                    }
                } else {
                    waitForImageHandler.postDelayed(this, 100);
                }
            }
        };
        waitForImageHandler.post(waitForImageRunnable);
        // Runs after themeImageView is assigned, so the click listener is actually attached.
        attachListener();
        TextView titleTextView = (TextView) view.findViewById(R.id.theme_title);
        if (titleTextView != null) {
            titleTextView.setText(mThemeName);
        }
        // This same fragment handles touches for both views, and onTouch tells them apart by view
        // id.
        mView.findViewById(R.id.locked_button_container).setOnTouchListener(this);
    }

    /**
     * Acts only on a locked pack. The duration is the base duration times the stored speed factor,
     * truncated to a long and then doubled; for example, 400 × 1.5 gives 600, which doubles to
     * 1200 ms.
     */
    public void openPack() {
        if(!themeIsOpened) {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    "preferences", Context.MODE_PRIVATE);
            float durationFactor = sharedPref.getFloat(
                    Prefs.PREF_ANIM_SPEED_FACTOR, getResources().getDimension(R.dimen.stock_speed_factor));
            MaskedRelativeLayout lockedContainer = (MaskedRelativeLayout) mView.findViewById(R.id.locked_container);
            long duration = (long)(getResources().getInteger(
                    R.integer.circular_animation_duration) * durationFactor) * 2;
            CircularClipAnimation circularAnimation =
                    new InversedCircularClipAnimation(mRootView);

            circularAnimation.addView(lockedContainer, lockedContainer);
            // The circle's centre is the middle of the container in parent coordinates; with x 20
            // and width 300 it is 170.
            circularAnimation.mCircleX = (int)(lockedContainer.getX()+lockedContainer.getWidth()/2);
            circularAnimation.mCircleY = (int)(lockedContainer.getY()+lockedContainer.getHeight()/2);
            circularAnimation.mAnimator.setDuration(duration);
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(duration);
            themeImageView.setAnimation(fadeIn);
            themeImageView.setVisibility(View.VISIBLE);
            // The clip animation covers the full screen size taken from the display metrics.
            circularAnimation.start(true, 0, 0,
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, null);
            // Set right away rather than when the animation ends, so a second call during the
            // animation does nothing.
            themeIsOpened = true;
        }
    }

    public void setLockedPack() {
        // Returns when the fragment is detached, because the color lookup needs the activity as a
        // Context.
        if (getActivity() == null) return;
        ColorUtils.getColor(getActivity(), "backgroundColor");
        themeImageView.setVisibility(View.VISIBLE);
    }

    /**
     * The price is stock_pack_price × 2^(set bits − 1) of the stored themesOpenedIndex value,
     * which defaults to 1; a value of 0b0111 has 3 set bits, so a stock price of 100 becomes 400.
     */
    public void updatePrice(){
        sharedPref = getActivity().getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);
        int themesOpenedIndex = sharedPref.getInt(Prefs.PREF_THEMES_OPENED_INDEX, 1);
        int packMultiplier = 1 << (bitCounter(themesOpenedIndex) - 1);
        int price = getResources().getInteger(R.integer.stock_pack_price);
        price *= packMultiplier;
        ((TextView)mView.findViewById(R.id.theme_lock_text)).setText(getString(R.string.view_pager_locked_coins, price));
    }
}
