/*
 * Shows the end-of-game panel for a win, a loss or a multiplayer match. It picks one of three
 * layouts from the arguments read in onCreate and tints it with the stored card and background
 * colors. The win panel also offers an extra action chosen by chooseExtra, counts up score and
 * coins, and either awards adventure stars or saves and lists best scores. Claiming a gift credits
 * coins in the "preferences" SharedPreferences at once, then chains animators and Handler posts
 * that fly coin labels into the coins counter and may swap the button for a theme offer. Animation
 * callbacks share mRootView, mExtra and mExtraCoinsAnimViews and stop once getActivity() is null,
 * while retry and next taps go to the host activity, which must implement
 * OnFragmentInteractionListener.
 */
package ua.garsarex.remembery.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ua.garsarex.remembery.DatabaseHandler;
import ua.garsarex.remembery.R;
import ua.garsarex.remembery.ScoreDB;
import ua.garsarex.remembery.SharedPrefManager;
import ua.garsarex.remembery.SoundApp;
import ua.garsarex.remembery.activities.GameActivity;
import ua.garsarex.remembery.activities.SocialActivity;
import ua.garsarex.remembery.adapters.FrameLayoutAdapter;
import ua.garsarex.remembery.utils.ColorUtils;

/**
 * The fragment is its own click listener for the retry and next buttons and its own touch listener
 * for the extra action button.
 */
public class GameDialogFragment extends Fragment implements OnClickListener, OnTouchListener {

    /**
     * Values of the dialog_type argument that onCreateView switches on; any other value falls back
     * to the win layout.
     */
    public static final int DIALOG_WIN = 0;
    public static final int DIALOG_LOOSE = 1;
    public static final int DIALOG_MULTIPLAYER = 2;
    private static final String LOG_TAG = "GameDialogFragment";
    private static final boolean DEBUG = false;
    private static final String AD_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Kinds of extra action the win panel can offer. NONE hides the bottom strip, and none of
     * these values is 0, which initExtra treats as a request to pick one through chooseExtra.
     */
    public static final int DIALOG_EXTRA_NONE = -1;
    public static final int DIALOG_EXTRA_AD = 1;
    public static final int DIALOG_EXTRA_GIFT = 2;
    public static final int DIALOG_EXTRA_THEME = 3;
    public static final int DIALOG_EXTRA_AD_INTER = 4;
    /**
     * Floating "+N" coin labels built by the gift burst. The list is set back to null when the
     * last label lands, which makes any update listeners still running skip their work.
     */
    ArrayList<TextView> mExtraCoinsAnimViews;
    /**
     * Extra kind currently on the button. The click, animation and reward code read it to decide
     * which animation and sound to play and whether to hide the button.
     */
    int mExtra;
    private SharedPreferences mSharedPref;

    private boolean mAdventure;
    private int mAdventureLevel;
    /**
     * Activity the interstitial is shown on; it is set through setParentGameActivity, not from the
     * attach callback.
     */
    private GameActivity mGameActivity;
    private int mGameModeNumber;
    private int mDialogType;
    private int mDialogBgColor;
    /**
     * Cards color captured once in onCreate; used for title tints and as the base color of the
     * theme fade.
     */
    int mCardsColor;
    private String mGameMode;
    private OnFragmentInteractionListener mListener;
    int mLevelNumber;
    private InterstitialAd adMobInterstitial;
    View mRootView;
    public DatabaseHandler db;

    /**
     * Builds the fragment with the bundle that onCreate and the init methods read: dialog_type,
     * level_number, game_mode, adventureLevel, players_number, score_player_N for each player,
     * plus time_player_1, attempts_player_1 and coins_player_1.
     */
    public static GameDialogFragment newInstance(Bundle args) {
        GameDialogFragment fragment = new GameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the framework re-creates fragments through a no-argument
     * constructor; state comes from the arguments bundle.
     */
    public GameDialogFragment() {
    }

    /**
     * Sets up the extra action button for the given kind: tint, icon, label and click handler,
     * whether the bottom strip shows, and the spinning windmill behind the button. mRootView must
     * already be inflated, because the button is looked up there while the other views come from
     * rootView; callers pass the same view for both.
     */
    void initExtra(final View rootView, final ViewGroup container, final LayoutInflater inflater, int extra) {
        // 0 means the extra is chosen automatically
        if (extra != 0) {
            mExtra = extra;
        } else {
            mExtra = chooseExtra();
        }

        // Defaults before the switch: cards color, gift icon, earn-coins label and no handler.
        // Each case then adjusts only what differs.
        int color = ColorUtils.getColor(getActivity(), "cardsColor");
        int icon = R.drawable.gift;
        int text = R.string.dialog_earn_coins;
        OnClickListener onClickListener = null;

        // AD and AD_INTER tint with the opposite of the cards color, THEME with its complementary
        // opposite, and GIFT keeps the plain cards color.
        switch (mExtra) {
            case DIALOG_EXTRA_AD:
                color = ColorUtils.getOppositeColor(color);
                icon = R.drawable.ad;

                // The AD button gets a handler with an empty body, so a tap only plays the press
                // animation from onTouch.
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };
                break;

            case DIALOG_EXTRA_GIFT:
                icon = R.drawable.gift;
                text = R.string.dialog_gift;
                // A gift can be claimed once. After the reward is credited, the button loses its
                // click handler and its clickability, so further taps cannot credit coins again.
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRewardOrGift(rootView, container, inflater);
                        RelativeLayout button = (RelativeLayout) mRootView.findViewById(R.id.extra_action);

                        if (button != null) {
                            button.setClickable(false);
                            button.setOnClickListener(null);
                        }
                    }
                };
                break;

            // AD_INTER gets no click handler, so its button is shown with neither a click action
            // nor press feedback.
            case DIALOG_EXTRA_AD_INTER:
                color = ColorUtils.getOppositeColor(color);
                icon = R.drawable.ad_inter;
                break;

            case DIALOG_EXTRA_THEME:
                color = ColorUtils.getComplOppositeColor(color);
                icon = R.drawable.unlock_theme;
                text = R.string.dialog_unlock_new_theme;
                onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing newbie_theme makes chooseExtra read its default of true again,
                        // so a theme offer can come back once coins cover the next theme's price.
                        mSharedPref.edit().remove("newbie_theme").apply();
                        ((GameActivity) getActivity()).backToMenu("showLockedThemes");
                    }
                };
                break;
            // NONE and any unknown kind hide the whole bottom strip, which also skips the styling
            // block below.
            default:
                rootView.findViewById(R.id.game_dialog_bottom).setVisibility(View.GONE);
                text = R.string.dialog_gift;
        }

        // Styling runs only while the strip is visible; for NONE it has just been hidden.
        if (rootView.findViewById(R.id.game_dialog_bottom).getVisibility() == View.VISIBLE) {
            boolean isBright = ColorUtils.isBright(color);
            RelativeLayout button = (RelativeLayout) mRootView.findViewById(R.id.extra_action);
            button.setVisibility(View.VISIBLE);
            // Clearing first lets star_in replay when initExtra is called again later to show a
            // new kind on the same button.
            button.clearAnimation();
            button.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.star_in));

            // The touch listener is attached only together with a click handler, so a kind without
            // a handler gets no press animation.
            if (onClickListener != null) {
                button.setOnClickListener(onClickListener);
                button.setOnTouchListener(this);
            }

            TextView buttonText = (TextView) rootView.findViewById(R.id.extra_action_text);
            buttonText.setText(text);
            // The windmill uses a shade of the button color, so both stay in the same tint family.
            int windmillColor = ColorUtils.getColorShade(color);

            rootView.findViewById(R.id.game_dialog_bottom_bg).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ((ImageView) rootView.findViewById(R.id.extra_action_background)).setColorFilter(color);
            ((ImageView) rootView.findViewById(R.id.extra_action_windmill)).setColorFilter(windmillColor);
            ((ImageView) rootView.findViewById(R.id.extra_action_icon)).setImageResource(icon);
            // The icon gets the menu button selector as background, turned black with SRC_ATOP, to
            // give it a pressed state.
            rootView.findViewById(R.id.extra_action_icon).setBackgroundResource(R.drawable.menu_button_selector);
            rootView.findViewById(R.id.extra_action_icon).getBackground().setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);

            // On a bright tint the label goes black and icon and label drop to 80% alpha; on a
            // dark tint the label and icon both turn white, keeping contrast with the button
            // color.
            if (isBright) {
                rootView.findViewById(R.id.extra_action_icon).setAlpha(0.8f);
                buttonText.setAlpha(0.8f);
                buttonText.setTextColor(0xff000000);
            } else {
                buttonText.setTextColor(0xffffffff);
                ((ImageView) rootView.findViewById(R.id.extra_action_icon)).setColorFilter(0xffffffff);
            }
        }

        // While any extra is shown, the windmill turns from 0 to 359 degrees about its center
        // every 10 seconds, at constant speed, restarting forever.
        if (mExtra != DIALOG_EXTRA_NONE) {
            RotateAnimation rotate = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(10000);
            rotate.setRepeatCount(Animation.INFINITE);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            rotate.setRepeatMode(Animation.RESTART);
            ((ImageView) rootView.findViewById(R.id.extra_action_windmill)).startAnimation(rotate);
        }
    }

    /**
     * Plays a shake-and-zoom on the extra button, or a plain zoom-out for AD. For a gift it then
     * bursts five coin labels out of the button and flies them into the coins counter, whose text
     * rises by the whole reward. The container and inflater are passed on only so a follow-up
     * initExtra can be called.
     */
    private void startCoinsBoomAnimation(ViewGroup container, LayoutInflater inflater) {
        int animId = R.animator.button_shake_n_zoom;
        final RelativeLayout extraButton = (RelativeLayout) mRootView.findViewById(R.id.extra_action);

        if (extraButton == null) {
            return;
        }

        if (mExtra == DIALOG_EXTRA_AD) {
            animId = R.animator.card_zoom_out;
        }

        AnimatorSet animSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), animId);
        animSet.setTarget(extraButton);
        animSet.start();

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animSet) {

            }

            @Override
            public void onAnimationEnd(Animator animSet) {
                // Once the activity is gone, as after next or retry, the burst stops: each step
                // below needs it.
                if (getActivity() == null) return;
                // Only a gift goes on to the coin burst; other kinds stop after the button
                // animation.
                if (mExtra == DIALOG_EXTRA_GIFT && extraButton != null) {
                    extraButton.setVisibility(View.GONE);
                    // Screen position of the button, moved by a quarter of the button size on each
                    // axis so the labels start inside it rather than at its top-left corner.
                    int[] extraButtonLocation = new int[2];
                    extraButton.getLocationOnScreen(extraButtonLocation);
                    extraButtonLocation[0] += (int) (getResources().getDimension(R.dimen.dialog_round_button_size) / 4);
                    extraButtonLocation[1] += (int) (getResources().getDimension(R.dimen.dialog_round_button_size) / 4);
                    // Each label shows the level number plus one, and five labels add up to the
                    // level's full reward as credited by getRewardOrGift: level index 2 gives five
                    // "+3" labels, 15 coins in total.
                    final int coins = mLevelNumber + 1;
                    final int COINS_AMOUNT = 5;
                    mExtraCoinsAnimViews = new ArrayList<TextView>(COINS_AMOUNT);

                    // Labels use the complementary opposite of the cards color.
                    int animTextColor = ColorUtils.getComplOppositeColor(ColorUtils.getColor(getActivity(), "cardsColor"));
                    for (int i = 0; i < COINS_AMOUNT; i++) {
                        TextView textView = new TextView(getActivity(), null, R.attr.dialogButtonStyle);
                        textView.setTextColor(animTextColor);
                        textView.setText("+" + Integer.toString(coins));
                        mExtraCoinsAnimViews.add(textView);
                        // Labels go into the activity's content view, not the dialog, so they can
                        // move anywhere over the screen.
                        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
                        if (viewGroup != null) {
                            viewGroup.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        }
                        textView.setClickable(false);
                    }

                    // Burst phase: over 150 ms the radius grows, decelerating, from half the
                    // button size to one and a half times the extra animation radius.
                    ValueAnimator coinsAnim = new ValueAnimator();
                    coinsAnim.setDuration(150);
                    coinsAnim.setIntValues((int) getResources().getDimension(R.dimen.dialog_round_button_size) / 2, (int) (1.5 * getResources().getDimension(R.dimen.dialog_extra_animation_radius)));
                    coinsAnim.setInterpolator(new DecelerateInterpolator(getActivity(), null));
                    coinsAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int progress = (int) animation.getAnimatedValue();
                            for (int i = 0; i < COINS_AMOUNT; i++) {
                                // Label i sits at i*72 degrees, so label 1 is at about 1.257
                                // radians. i*360/5 is integer math, exact here because 360 divides
                                // evenly by 5.
                                double radians = Math.PI * (i * 360 / COINS_AMOUNT) / 180.0;
                                if (mExtraCoinsAnimViews != null) {
                                    mExtraCoinsAnimViews.get(i).setX((int) (extraButtonLocation[0] + progress * Math.cos(radians)));
                                    mExtraCoinsAnimViews.get(i).setY((int) (extraButtonLocation[1] + progress * Math.sin(radians)));
                                }
                            }
                        }
                    });
                    coinsAnim.start();
                    coinsAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (getActivity() == null) return;
                            // Target point is the coins counter's screen position lifted by 6 dp.
                            // If the counter is not found, the target stays at 0,0.
                            int[] coinsCounterLocation = new int[2];
                            TextView coinsCounter = (TextView) mRootView.findViewById(R.id.dialog_coins);

                            if (coinsCounter != null) {
                                coinsCounter.getLocationOnScreen(coinsCounterLocation);
                                coinsCounterLocation[1] -= 6 * getResources().getDisplayMetrics().density;
                            }

                            // Labels leave 100 ms apart. j is a one-element array holding a fixed
                            // copy of the index, because the anonymous classes cannot capture the
                            // changing loop variable i.
                            for (int i = 0; i < COINS_AMOUNT; i++) {
                                final int[] j = {i};
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) return;
                                        ValueAnimator merge = new ValueAnimator();
                                        merge.setInterpolator(new AccelerateInterpolator(getActivity(), null));
                                        // Each flight accelerates over 1000 to 1100 ms, with a
                                        // random spread. The value runs from 0 to 500 and drives
                                        // both the position blend and the fade below.
                                        merge.setDuration(1000 + (long) (Math.random() * 100));
                                        merge.setFloatValues(0, 500);

                                        // Only the last label carries the listener that completes
                                        // the reward. It starts 100 ms after the one before and
                                        // its flight is at most 100 ms shorter (earliest end
                                        // 400+1000, latest end of the previous 300+1100), so it
                                        // lands no earlier than any other label.
                                        if (j[0] == COINS_AMOUNT - 1) {
                                            merge.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    if (mExtra == DIALOG_EXTRA_GIFT) {
                                                        SoundApp.getAppInstance().getSoundManager().playSound(18);
                                                    }
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // On landing it plays sound 19, hides this label and
                                                    // clears the list so the other labels' update
                                                    // callbacks stop. It then adds the whole reward to
                                                    // the coin count shown.
                                                    if (getActivity() == null) return;
                                                    SoundApp.getAppInstance().getSoundManager().playSound(19);

                                                    if (mExtraCoinsAnimViews != null && mExtraCoinsAnimViews.get(j[0]) != null) {
                                                        mExtraCoinsAnimViews.get(j[0]).setVisibility(View.GONE);
                                                    }
                                                    mExtraCoinsAnimViews = null;
                                                    TextView coinsCounter = (TextView) mRootView.findViewById(R.id.dialog_coins);

                                                    if (coinsCounter != null) {
                                                        // The counter text may carry the leading space
                                                        // written here before, so it is trimmed before
                                                        // parsing; with 40 shown and coins of 3 it becomes "
                                                        // 55".
                                                        coinsCounter.setText(" " + Integer.toString(Integer.parseInt(coinsCounter.getText().toString().trim()) + coins * COINS_AMOUNT));
                                                    }

                                                    // The next extra is drawn at once, and only a THEME
                                                    // result changes the button. chooseExtra also writes
                                                    // preferences, so a GIFT result here still raises
                                                    // newbie_gift even though nothing is shown for it.
                                                    final int nextExtra = chooseExtra();
                                                    if (nextExtra == DIALOG_EXTRA_THEME) {
                                                        final int buttonColorFrom = ColorUtils.getColor(getActivity(), "cardsColor");
                                                        final int buttonColorTo = ColorUtils.getComplOppositeColor(mCardsColor);
                                                        final int colorFrom;

                                                        // The start color matches the tint initExtra gives
                                                        // the button: the opposite color for AD, the plain
                                                        // cards color otherwise.
                                                        if (mExtra == DIALOG_EXTRA_AD) {
                                                            colorFrom = ColorUtils.getOppositeColor(buttonColorFrom);
                                                        } else {
                                                            colorFrom = buttonColorFrom;
                                                        }

                                                        // The bottom strip fades to the theme tint over 300
                                                        // ms before the button is rebuilt.
                                                        ValueAnimator fadeThemeColor = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, buttonColorTo);
                                                        fadeThemeColor.setInterpolator(new AccelerateInterpolator(getActivity(), null));
                                                        fadeThemeColor.setDuration(300);
                                                        fadeThemeColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                            @Override
                                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                                int color = (int) animation.getAnimatedValue();
                                                                if (mRootView.findViewById(R.id.game_dialog_bottom_bg) != null) {
                                                                    mRootView.findViewById(R.id.game_dialog_bottom_bg).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                                                }
                                                            }
                                                        });
                                                        fadeThemeColor.addListener(new Animator.AnimatorListener() {
                                                            @Override
                                                            public void onAnimationStart(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                if (getActivity() == null) return;
                                                                // The shake-and-zoom left the button scaled and
                                                                // faded, and the burst hid it. Resetting alpha and
                                                                // scale and calling initExtra makes it visible
                                                                // again, and because nextExtra is nonzero initExtra
                                                                // uses it as given instead of drawing again.
                                                                extraButton.setAlpha(1.0f);
                                                                extraButton.setScaleX(1.0f);
                                                                extraButton.setScaleY(1.0f);
                                                                initExtra(mRootView, container, inflater, nextExtra);
                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animation) {

                                                            }
                                                        });
                                                        fadeThemeColor.start();
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            });
                                        }

                                        merge.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                float animatedValue = (float) animation.getAnimatedValue();
                                                int[] location = new int[2];

                                                // Each frame re-reads the label's current position
                                                // and moves it value/1000 of the way to the target:
                                                // at value 250 a quarter of the remaining gap, at
                                                // 500 half. Alpha falls in a straight line to 0 at
                                                // value 500.
                                                if (mExtraCoinsAnimViews != null && mExtraCoinsAnimViews.get(j[0]) != null) {
                                                    mExtraCoinsAnimViews.get(j[0]).getLocationOnScreen(location);
                                                    mExtraCoinsAnimViews.get(j[0]).setX(((500 - animatedValue / 2) * location[0] + (animatedValue / 2) * coinsCounterLocation[0]) / 500);
                                                    mExtraCoinsAnimViews.get(j[0]).setY(((500 - animatedValue / 2) * location[1] + (animatedValue / 2) * coinsCounterLocation[1]) / 500);
                                                    mExtraCoinsAnimViews.get(j[0]).setAlpha((500 - animatedValue) / 500);
                                                }
                                            }
                                        });
                                        merge.start();
                                    }
                                }, i * 100);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animSet) {

            }

            @Override
            public void onAnimationRepeat(Animator animSet) {

            }

        });
    }

    /**
     * Counts set bits by clearing the lowest one on each pass: 6 (110) becomes 4, then 0, giving
     * 2.
     */
    private int bitCounter(int binaryNumber) {
        int bitSet = 0;
        while ((binaryNumber != 0)) {
            bitSet = bitSet + 1;
            binaryNumber = binaryNumber & (binaryNumber - 1);
        }

        return bitSet;
    }

    /**
     * Picks the extra the win panel offers and records the pick in preferences. First comes a
     * first-run gift while gameLaunchTimes is 0 and newbie_gift is 0 or 1, so at most twice. Next
     * is a one-time theme offer once coins cover the next theme's price, and last a random roll.
     * The only values it returns are GIFT, THEME and NONE.
     */
    final int chooseExtra() {
        int themesOpenedIndex = mSharedPref.getInt("themesOpenedIndex", 1);
        boolean newbieTheme;
        int stock_pack_price = this.getResources().getInteger(R.integer.stock_pack_price);
        // Theme price doubles with each opened theme. themesOpenedIndex is read as a bit set: with
        // 3 bits set the cost is 1<<2 = 4 stock pack prices, and the default index 1 gives one
        // pack price.
        int themeCost = 1 << (bitCounter(themesOpenedIndex) - 1);
        themeCost *= stock_pack_price;
        int newbieGift = mSharedPref.getInt("newbie_gift", 0);

        // If newbie_theme is stored as something other than a boolean, getBoolean throws. The key
        // is then removed and the value taken as its default, true.
        try {
            newbieTheme = mSharedPref.getBoolean("newbie_theme", true);
        } catch (Exception e) {
            mSharedPref.edit().remove("newbie_theme").apply();
            newbieTheme = true;
        }

        if (mSharedPref.getInt("gameLaunchTimes", 0) == 0 && newbieGift <= 1) {
            mSharedPref.edit().putInt("newbie_gift", newbieGift + 1).apply();
            return DIALOG_EXTRA_GIFT;
        } else if (mSharedPref.getInt("coins", 0) >= themeCost && newbieTheme) {
            mSharedPref.edit().putBoolean("newbie_theme", false).apply();
            return DIALOG_EXTRA_THEME;
        }

        // Roll from 0 to 99: 0 to 10 gives GIFT (11 chances in 100), and 11 to 99 gives NONE,
        // through either branch.
        int chosenInt = new Random().nextInt(100);

        if (chosenInt <= 99 && chosenInt > 60) {
            return DIALOG_EXTRA_NONE;
        } else if (chosenInt <= 10) {
            return DIALOG_EXTRA_GIFT;
        }

        return DIALOG_EXTRA_NONE;
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; attaching to any other
     * activity throws ClassCastException naming that activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every preference read and write in this fragment uses this "preferences" file, so it
        // must be set before onCreateView and chooseExtra run.
        mSharedPref = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        if (getArguments() != null) {
            String[] gameModeSpinnerEntries = this.getResources().getStringArray(R.array.game_mode_spinner_entries);
            mDialogType = getArguments().getInt("dialog_type");
            mLevelNumber = getArguments().getInt("level_number");
            mGameModeNumber = getArguments().getInt("game_mode");
            mAdventureLevel = getArguments().getInt("adventureLevel");
            // The game_mode argument indexes the spinner entries and must lie within that array.
            mGameMode = gameModeSpinnerEntries[mGameModeNumber];
            // Adventure mode depends on the stored game_mode preference being 4, not on the
            // game_mode argument.
            mAdventure = mSharedPref.getInt("game_mode", 0) == 4;
            mCardsColor = ColorUtils.getColor(getActivity(), "cardsColor");
            // The panel background uses a shade of the stored background color.
            mDialogBgColor = ColorUtils.getColorShade(ColorUtils.getColor(getActivity(), "backgroundColor"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each init method inflates its layout into mRootView, which the tint step below needs.
        // With no arguments mDialogType stays 0 and the win panel is built.
        switch (mDialogType) {
            case DIALOG_LOOSE:
                initDialogLoose(container, inflater);
                break;
            case DIALOG_WIN:
                initDialogWin(container, inflater);
                break;
            case DIALOG_MULTIPLAYER:
                initDialogMultiplayer(container, inflater);
                break;
            default:
                initDialogWin(container, inflater);
        }

        mRootView.findViewById(R.id.game_dialog_bg).getBackground().setColorFilter(mDialogBgColor, PorterDuff.Mode.SRC_ATOP);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onClick checks for null, so taps that arrive after detach are ignored.
        mListener = null;
    }

    /**
     * Builds the loss panel: layout, button wiring, a title and mode line tinted to contrast with
     * the cards color, and the score block hidden.
     */
    private void initDialogLoose(ViewGroup container, LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.fragment_dialog_loose, container, false);
        bindButtons();

        int textRes = R.string.dialog_loose_time;
        // Time challenge uses the out-of-time message; every other mode uses the steps message.
        if (mGameModeNumber != SocialActivity.TIME_CHALLENGE) textRes = R.string.dialog_loose_steps;
        String looseReason = getResources().getString(textRes);

        //two lines assigning title and its style
        ((TextView) mRootView.findViewById(R.id.dialog_title)).setText(R.string.dialog_loose_title);
        ((TextView) mRootView.findViewById(R.id.dialog_game_mode)).setText(looseReason);

        //adding text color filter
        ((TextView) mRootView.findViewById(R.id.dialog_title)).setTextColor((ColorUtils.isBright(mCardsColor)) ? 0xff000000 : 0xffffffff);
        ((TextView) mRootView.findViewById(R.id.dialog_game_mode)).setText(mGameMode + " " + (mLevelNumber + 1));
        ((TextView) mRootView.findViewById(R.id.dialog_game_mode)).setTextColor((!ColorUtils.isBright(mCardsColor)) ? 0xffffffff : 0xff000000);
        ((LinearLayout) mRootView.findViewById(R.id.dialog_title_container)).getBackground().setColorFilter(mCardsColor, PorterDuff.Mode.SRC_ATOP);
        ((LinearLayout) mRootView.findViewById(R.id.dialog_score_container)).setVisibility(View.GONE);
    }

    private void initDialogMultiplayer(ViewGroup container, LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.fragment_dialog_multiplayer, container, false);
        bindButtons();

        String[] winTitles = getResources().getStringArray(R.array.game_over_win_title);
        // Math.random() stays below 1, so the title index always falls inside the array.
        int winTitleNumber = (int) (Math.random() * winTitles.length);
        String winTitle = winTitles[winTitleNumber];
        // Drops the title's last character, then appends a comma and the winner's color name.
        // findAWinner counts players from 1, so one is subtracted to index the names.
        winTitle = winTitle.substring(0, winTitle.length() - 1);
        winTitle += ", " + getResources().getStringArray(R.array.player_color_name)[findAWinner() - 1];

        //two lines assigning title and its style
        ((TextView) mRootView.findViewById(R.id.dialog_title)).setText(winTitle);
        ((TextView) mRootView.findViewById(R.id.dialog_game_mode)).setText(mGameMode + " " + (mLevelNumber + 1));

        //adding text color filter
        ((TextView) mRootView.findViewById(R.id.dialog_title)).setTextColor((ColorUtils.isBright(mCardsColor)) ? 0xff000000 : 0xffffffff);
        ((TextView) mRootView.findViewById(R.id.dialog_game_mode)).setTextColor((!ColorUtils.isBright(mCardsColor)) ? 0xffffffff : 0xff000000);
        ((LinearLayout) mRootView.findViewById(R.id.dialog_title_container)).getBackground().setColorFilter(mCardsColor, PorterDuff.Mode.SRC_ATOP);

        LinearLayout scoresTable = ((LinearLayout) mRootView.findViewById(R.id.scores_table));
        // One row per player, inserted at index j so the rows keep player order at the top of the
        // table.
        for (int i = 1; i <= getArguments().getInt("players_number"); i++) {
            int j = i - 1;
            scoresTable.addView(inflater.inflate(R.layout.game_dialog_multiplayer_row, scoresTable, false), j);
            TextView playerTitle = ((TextView) scoresTable.getChildAt(j).findViewById(R.id.player_title));
            playerTitle.setText(getResources().getStringArray(R.array.player_color_name)[j]);
            playerTitle.setTextColor(mCardsColor);
            TextView score = ((TextView) scoresTable.getChildAt(j).findViewById(R.id.dialog_score));
            score.setText(Integer.toString(getArguments().getInt("score_player_" + i)));
            score.setTextColor(mCardsColor);
        }

        // The winner's row takes that player's color as its background, with white text.
        int winnerIndex = findAWinner();
        winnerIndex--;
        scoresTable.getChildAt(winnerIndex).setBackgroundColor(getResources().getIntArray(R.array.player_colors)[winnerIndex]);
        ((TextView) scoresTable.getChildAt(winnerIndex).findViewById(R.id.dialog_score)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) scoresTable.getChildAt(winnerIndex).findViewById(R.id.player_title)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Credits the level reward to the stored coins at once, shows the amount on the button label
     * with a bounce, then starts the coin burst. Ad kinds hide the button first.
     */
    public void getRewardOrGift(final View rootView, final ViewGroup container, final LayoutInflater inflater) {
        RelativeLayout button = (RelativeLayout) mRootView.findViewById(R.id.extra_action);
        if (button != null && (mExtra == DIALOG_EXTRA_AD || mExtra == DIALOG_EXTRA_AD_INTER)) {
            button.setVisibility(View.GONE);
        }

        // Reward is five coins per level number: level index 0 gives 5, index 3 gives 20. It is
        // saved before any animation, so the coins stay credited even if the panel closes during
        // the animation.
        final int reward = (mLevelNumber + 1) * 5;
        int coinsInStore = mSharedPref.getInt("coins", 0) + reward;
        mSharedPref.edit().putInt("coins", coinsInStore).apply();
        TextView coinsEarned = (TextView) mRootView.findViewById(R.id.extra_action_text);

        if (coinsEarned != null) {
            coinsEarned.setText(getResources().getString(R.string.dialog_coins_earned, Integer.toString(reward)));
            AnimatorSet animSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.card_zoom_out_n_back);
            animSet.setTarget(coinsEarned);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mExtra == DIALOG_EXTRA_GIFT) {
                        SoundApp.getAppInstance().getSoundManager().playSound(17);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animSet.start();
        }


        startCoinsBoomAnimation(container, inflater);
    }

    /**
     * Saves player 1's result in the level's score list, then fills the best-scores container with
     * one row per stored score for this level and mode.
     */
    private void addScoreToBestScores(final ViewGroup container, final LayoutInflater inflater) {
        this.db = new DatabaseHandler(getActivity());
        LinearLayout containerView = ((LinearLayout) mRootView.findViewById(R.id.best_scores_container));
        final int curScoreView = 1;
        int time = getArguments().getInt("time_player_" + curScoreView);
        int tries = getArguments().getInt("attempts_player_" + curScoreView);
        // Steps left in limited-steps mode: a limit of 40 with 28 attempts gives 12.
        int stepsLimitEntries = getResources().getIntArray(R.array.limited_steps_entries)[mLevelNumber] - tries;

        String[] timeEntries = this.getResources().getStringArray(R.array.game_mode_entries);

        if (this.db != null) {
            // Limited steps stores steps left, other modes store attempts; the level is stored
            // counting from 1 and the time as mm:ss.
            this.db.makeScoreList(mLevelNumber + 1, getArguments().getInt("score_player_" + curScoreView), intTimeToMinSec(time), (this.mGameModeNumber == SocialActivity.LIMITED_STEPS) ? stepsLimitEntries : tries, timeEntries[this.mGameModeNumber]);
            int j = 0;
            int color = ColorUtils.getOppositeColor(ColorUtils.getColor(getActivity(), "cardsColor"));

            for (ScoreDB ds : this.db.getAllLevelScores(mLevelNumber + 1, timeEntries[this.mGameModeNumber])) {
                containerView.addView(inflater.inflate(R.layout.game_dialog_best_score_row, containerView, false), j);
                int score = ds.getScoreValue();
                String dtime = ds.getTime();
                int dtries = ds.getTries();
                TextView scoreView = ((TextView) containerView.getChildAt(j).findViewById(R.id.dialog_best_score));
                TextView timeView = ((TextView) containerView.getChildAt(j).findViewById(R.id.dialog_best_time));
                TextView triesView = ((TextView) containerView.getChildAt(j).findViewById(R.id.dialog_best_tries));
                scoreView.setText(Integer.toString(score));
                timeView.setText(dtime);
                triesView.setText(Integer.toString(dtries));

                // highlight the row of the result just played
                if (score == getArguments().getInt("score_player_1")
                        && dtime.equals(((GameActivity) getActivity()).getTimerText(1))
                        && dtries == Integer.parseInt(((GameActivity) getActivity()).getTriesText(1))) {
                    // A row is highlighted when score, timer text and tries text all equal what
                    // GameActivity shows for player 1. getTriesText must return a whole number, or
                    // parseInt throws.
                    scoreView.setTextColor(ColorUtils.getColorShade(color));
                    timeView.setTextColor(ColorUtils.getColorShade(color));
                    triesView.setTextColor(ColorUtils.getColorShade(color));
                }

                // Every second row gets a transparent background, striping the list.
                if (j % 2 != 0) {
                    containerView.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
                }
                j++;
            }
        }
    }

    /**
     * Returns the number, counted from 1, of the player with the highest score. Scores are the map
     * keys, so equal scores collapse: with scores 30, 30, 20, player 2 replaces player 1 under key
     * 30 and wins. With no players the list is empty and get(-1) throws.
     */
    private int findAWinner() {
        HashMap<Integer, Integer> scores = new HashMap<Integer, Integer>();
        Integer winner = 0;

        for (int i = 1; i <= getArguments().getInt("players_number"); i++) {
            scores.put(getArguments().getInt("score_player_" + i), i);
        }

        List list = new LinkedList(scores.entrySet());
        // Raw types: entries are sorted by score from low to high, so the last entry holds the top
        // score.
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getKey()).compareTo(((Map.Entry) (o2)).getKey());
            }
        });

        int lastIndex = list.size() - 1;
        winner = (Integer) ((Map.Entry) list.get(lastIndex)).getValue();
        return winner;
    }

    /**
     * Gives the next button the opposite of the cards color as text color and sends both buttons
     * to onClick. Every init method calls it right after inflating.
     */
    private void bindButtons() {
        int color = ColorUtils.getColor(getActivity(), "cardsColor");
        int textColor = ColorUtils.getOppositeColor(color);
        ((TextView) mRootView.findViewById(R.id.btn_next)).setTextColor(textColor);
        mRootView.findViewById(R.id.btn_next).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_retry).setOnClickListener(this);
    }

    /**
     * Builds the win panel. The layout is inflated first because initExtra, the stars or best
     * scores, and the count-up all look up views in mRootView.
     */
    private void initDialogWin(ViewGroup container, LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.fragment_dialog_win, container, false);
        bindButtons();

        String[] winTitles = getResources().getStringArray(R.array.game_over_win_title);
        TextView gameOverTitle = (TextView) mRootView.findViewById(R.id.dialog_title);

        int winTitleNumber = (int) (Math.random() * winTitles.length);
        gameOverTitle.setText(winTitles[winTitleNumber]);
        ((TextView) mRootView.findViewById(R.id.dialog_title)).setTextColor((ColorUtils.isBright(mCardsColor)) ? 0xff000000 : 0xffffffff);
        ((TextView) mRootView.findViewById(R.id.dialog_game_mode)).setText(mGameMode + " " + (mLevelNumber + 1));
        ((TextView) mRootView.findViewById(R.id.dialog_game_mode)).setTextColor((ColorUtils.isBright(mCardsColor)) ? 0xff000000 : 0xffffffff);
        ((TextView) mRootView.findViewById(R.id.dialog_score)).setTextColor((!ColorUtils.isBright(mCardsColor)) ? 0xffffffff : 0xff000000);
        ((LinearLayout) mRootView.findViewById(R.id.dialog_title_container)).getBackground().setColorFilter(mCardsColor, PorterDuff.Mode.SRC_ATOP);
        // 0 tells initExtra to draw the extra through chooseExtra.
        initExtra(mRootView, container, inflater, 0);

        // Adventure games show earned stars in place of the best-scores list.
        if (mAdventure) {
            initStars();
        } else {
            addScoreToBestScores(container, inflater);
        }

        fillScoreAndCoins(container, inflater);
    }

    /**
     * Counts the score and coin labels up from 0 to player 1's values; both run together for one
     * second.
     */
    private void fillScoreAndCoins(ViewGroup container, LayoutInflater inflater) {
        int score = getArguments().getInt("score_player_1");
        final TextView scoreDialog = ((TextView) mRootView.findViewById(R.id.dialog_score));

        final ImageView highScoreCup = (ImageView) mRootView.findViewById(R.id.dialog_highscore_cup);
        int coins = getArguments().getInt("coins_player_1");
        db = new DatabaseHandler(getActivity());
        String[] timeEntries = getResources().getStringArray(R.array.game_mode_entries);
        db.getLevelBestScore(mLevelNumber + 1, timeEntries[mGameModeNumber]);

        ValueAnimator scoresMerge = new ValueAnimator();
        scoresMerge.setDuration(1000);
        scoresMerge.setIntValues(0, score);
        scoresMerge.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int numVal = (int) animation.getAnimatedValue();
                scoreDialog.setText(Integer.toString(numVal));
            }
        });

        scoresMerge.start();

        final TextView coinsDialog = ((TextView) mRootView.findViewById(R.id.dialog_coins));
        ValueAnimator coinsMerge = new ValueAnimator();
        coinsMerge.setDuration(1000);
        coinsMerge.setIntValues(0, coins);
        coinsMerge.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int numVal = (int) animation.getAnimatedValue();
                coinsDialog.setText(Integer.toString(numVal));
            }
        });
        coinsMerge.start();
    }

    /**
     * Builds three star cells for the grid. Each holds a star tinted with the background color as
     * the empty slot, and on top an empty ImageView that showStar fills when a star is earned.
     */
    private void initStars() {
        int textColor = ColorUtils.getColor(getActivity(), "backgroundColor");
        GridView stars = (GridView) mRootView.findViewById(R.id.dialog_stars);
        stars.setVisibility(View.VISIBLE);

        LinearLayout bestScoresTitles = (LinearLayout) mRootView.findViewById(R.id.best_scores_titles);
        if (bestScoresTitles != null) {
            bestScoresTitles.setVisibility(View.GONE);
        }

        final ArrayList<FrameLayout> starsArray = new ArrayList<FrameLayout>();
        for (int i = 0; i < 3; i++) {
            FrameLayout frm = new FrameLayout(getActivity());

            ImageView star = new ImageView(getActivity());
            Drawable drawable = getResources().getDrawable(R.drawable.dialog_star);
            star.setImageDrawable(drawable);
            star.setColorFilter(textColor);
            frm.addView(star);
            frm.addView(new ImageView(getActivity()));
            starsArray.add(frm);
        }

        FrameLayoutAdapter starsAdapter = new FrameLayoutAdapter(starsArray);
        stars.setAdapter(starsAdapter);
        stars.setEnabled(false);
        Drawable star = getResources().getDrawable(R.drawable.dialog_star);
        // Spacing between stars is a sixth of the star drawable's width.
        stars.setHorizontalSpacing(star.getIntrinsicWidth() / 6);
        starsAmount(starsArray, textColor);
    }

    /**
     * Turns player 1's result into 0 to 3 stars, stores them, and schedules one showStar per
     * earned star. Each loop checks threshold index 3 - count, from strictest to loosest: 3 stars
     * needs the first value, 2 the second, 1 the third, and a result below all three gives 0.
     */
    private void starsAmount(ArrayList<FrameLayout> starsArray, int textColor) {
        int finalStarsCount = 3;
        float[] timePercent = {40.0f, 25.0f, 10.0f};
        float[] scorePercent = {50.0f, 30.0f, 10.0f};
        float[] typeAllRemembered = {90.0f, 60.0f, 30.0f};
        int maxValue;

        switch (this.mGameModeNumber) {
            case SocialActivity.TIME_CHALLENGE:
                //maxTimeEntries
                maxValue = getResources().getIntArray(R.array.time_challenge_entries)[mLevelNumber];
                // Time used as a share of the level's limit: 20 of 60 is 33.3%, below 40 but at
                // least 25, so 2 stars.
                float timeResult = getArguments().getInt("time_player_1") * 100.0f / maxValue;
                while (finalStarsCount != 0) {
                    if (timeResult >= timePercent[3 - finalStarsCount]) break;
                    finalStarsCount--;
                }
                break;

            case SocialActivity.LIMITED_STEPS:
                //limited steps: share of steps left
                maxValue = getResources().getIntArray(R.array.limited_steps_entries)[mLevelNumber];
                // Share of steps left, checked against the time thresholds: a limit of 40 with 30
                // used leaves 25%, exactly 2 stars.
                float stepsResult = (maxValue - getArguments().getInt("attempts_player_1")) * 100.0f / maxValue;

                while (finalStarsCount != 0) {
                    if (stepsResult >= timePercent[3 - finalStarsCount]) break;
                    finalStarsCount--;
                }
                break;

            case SocialActivity.REMEMBER_ALL:
                //remember all
                maxValue = getResources().getIntArray(R.array.Remember_all_tries)[mLevelNumber];
                // Attempts as a share of the level's tries value, checked against 90/60/30: 95%
                // gives 3 stars, 45% gives 1.
                float triesResult = getArguments().getInt("attempts_player_1") * 100.0f / maxValue;

                while (finalStarsCount != 0) {
                    if (triesResult >= typeAllRemembered[3 - finalStarsCount]) break;
                    finalStarsCount--;
                }
                break;

            default:
                //rest of game modes
                maxValue = getResources().getIntArray(R.array.max_score_entries)[mLevelNumber];
                // Score as a share of the level's maximum, checked against 50/30/10: 35% gives 2
                // stars.
                float scoreResult = getArguments().getInt("score_player_1") * 100.0f / maxValue;

                while (finalStarsCount != 0) {
                    if (scoreResult >= scorePercent[3 - finalStarsCount]) break;
                    finalStarsCount--;
                }
                break;
        }

        // Stars are stored before they are shown, so the result is kept whether or not the delayed
        // animations run.
        storeStars(finalStarsCount);

        if (finalStarsCount > 0) {
            for (int i = 0; i < finalStarsCount; i++) {
                showStar(starsArray, i, textColor);
            }
        }
    }

    /**
     * After a delay, fills the top image of cell starNumber with a star tinted the opposite of the
     * cards color and plays star_in. The delay is animSpeedFactor seconds times 2n+3: with a
     * factor of 0.5, stars 0, 1 and 2 appear at 1.5, 2.5 and 3.5 s.
     */
    private void showStar(final ArrayList starsArray, final int starNumber, int starColor) {
        int cardColor = ColorUtils.getColor(getActivity(), "cardsColor");
        final int colorFinal = ColorUtils.getOppositeColor(cardColor);

        Handler cardHandler = new Handler();
        cardHandler.postDelayed(new Runnable() {
            public void run() {
                // isAdded skips the work if the fragment left its activity during the delay.
                if (isAdded()) {
                    ImageView star = (ImageView) ((FrameLayout) starsArray.get(starNumber)).getChildAt(1);
                    int[] finalTo = new int[2];
                    TextView coinsDialog = (TextView) mRootView.findViewById(R.id.dialog_coins);
                    if (coinsDialog != null) {
                        coinsDialog.getLocationOnScreen(finalTo);
                        finalTo[1] -= 6 * getResources().getDisplayMetrics().density;
                    }

                    int[] finalFrom = new int[2];
                    star.getLocationOnScreen(finalFrom);

                    Animation starFly = AnimationUtils.loadAnimation(getActivity(), R.anim.star_in);
                    star.setColorFilter(colorFinal);
                    star.setAnimation(starFly);
                    star.setImageResource(R.drawable.dialog_star);
                }
            }

        }, (long) ((GameActivity.animSpeedFactor * 1000)) * (starNumber * 2 + 3));
    }

    /**
     * Adds the star count to coins, records the best star count for this adventure level, marks
     * the next level as reached, and raises the opened-levels count.
     */
    private void storeStars(int finalStarsCount) {
        int coins = mSharedPref.getInt("coins", 0);
        coins += finalStarsCount;
        mSharedPref.edit().putInt("coins", coins).apply();

        String playedAdventureLevels = mSharedPref.getString("adventure_levels", "");
        String[] timeEntries = this.getResources().getStringArray(R.array.game_mode_entries);
        String[] adventureLevelsEntries = getResources().getStringArray(R.array.adventure_levels);
        int maxAdventureLevel = adventureLevelsEntries.length;
        StringBuilder newAdvLevelsSrt = new StringBuilder(playedAdventureLevels);

        // adventure_levels holds one character per adventure level, either 'c' or the best star
        // count as a digit. The slot is rewritten when it is 'c' or when the new count beats the
        // stored digit. Any other character makes parseInt throw. An empty string is left alone.
        boolean currentLevel = !playedAdventureLevels.equals("") && Character.toString(playedAdventureLevels.charAt(mAdventureLevel)).equals("c");
        // The || short-circuits, so a 'c' slot never reaches parseInt. mAdventureLevel must be
        // below the string's length or charAt throws. Example: "2cc" with level 0 and 3 stars
        // rewrites slot 0, because 2 < 3.
        boolean writeNewScore = currentLevel || (!playedAdventureLevels.equals("") && Integer.parseInt(Character.toString(playedAdventureLevels.charAt(mAdventureLevel))) < finalStarsCount);

        if (!playedAdventureLevels.equals("") && writeNewScore) {
            newAdvLevelsSrt.deleteCharAt(mAdventureLevel);
            // insert(int, int) writes the count in decimal. Counts of 0 to 3 stay one character,
            // keeping one slot per level.
            newAdvLevelsSrt.insert(mAdventureLevel, finalStarsCount);

            // A 'c' in the next slot becomes '0', so "2cc" ends as "30c". The next slot must exist
            // in the string and be a real level.
            if (mAdventureLevel + 1 < maxAdventureLevel && mAdventureLevel + 1 < playedAdventureLevels.length() && Character.toString(playedAdventureLevels.charAt(mAdventureLevel + 1)).equals("c")) {
                newAdvLevelsSrt.deleteCharAt(mAdventureLevel + 1);
                newAdvLevelsSrt.insert(mAdventureLevel + 1, 0);
            }

            mSharedPref.edit().putString("adventure_levels", newAdvLevelsSrt.toString()).apply();
        }

        // The opened-levels count is keyed by the fifth game mode entry. It rises to level+1 only
        // when it has not passed the current level and a next level exists: with 10 levels,
        // finishing level 3 at a count of 3 sets 4, and finishing level 9 changes nothing.
        int openedLevels = mSharedPref.getInt(timeEntries[4] + "_openedLevels", 0);

        if (openedLevels <= mAdventureLevel) {
            int nextLevel = mAdventureLevel + 1;
            if (nextLevel < maxAdventureLevel) {
                mSharedPref.edit().putInt(timeEntries[4] + "_openedLevels", mAdventureLevel + 1).apply();
            }
        }
    }

    /**
     * Formats seconds as zero-padded mm:ss: 125 gives 02:05 and 45 gives 00:45. Minutes have no
     * cap, so 6000 gives 100:00.
     */
    private String intTimeToMinSec(int counter) {
        String min;
        String sec;
        if (counter >= 60) {
            min = Integer.toString((counter / 60));
            sec = Integer.toString(counter % 60);
        } else {
            sec = Integer.toString(counter);
            min = "00";
        }

        if (min.length() == 1) min = "0" + min;
        if (sec.length() == 1) sec = "0" + sec;

        return min + ":" + sec;
    }

    /**
     * Retry restarts through the listener, and next goes back to the menu rather than to
     * onClickNextLevel.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (v.getId() == R.id.btn_retry) {
                mListener.onClickRetry();
            } else if (v.getId() == R.id.btn_next) {
                mListener.backToMenu();
            }
        }
    }

    /**
     * True only for an active network, connected or connecting, that is mobile with subtype IDEN;
     * any other network, or none, gives false. The fragment must be attached for getActivity to
     * work.
     */
    private boolean is2gNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null
                && activeNetworkInfo.isConnectedOrConnecting()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && activeNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN;
    }

    /**
     * Reports whether the interstitial field holds an ad object, not whether that ad has finished
     * loading.
     */
    public boolean isAdMobAdLoaded() {
        return adMobInterstitial != null;
    }

    public InterstitialAd getAdMobInterstitial() {
        return adMobInterstitial;
    }

    /**
     * Shows the interstitial only when one is held and the game has not been bought. It is shown
     * on mGameActivity, so setParentGameActivity must have been called first.
     */
    public void displayAdMobInterstitial() {
        if (adMobInterstitial != null && !SharedPrefManager.GetInstance().GetGameBoughtState(getActivity().getApplicationContext())) {
            adMobInterstitial.show(mGameActivity);
        }
    }

    public void setParentGameActivity(GameActivity gameActivity) {
        mGameActivity = gameActivity;
    }

    /**
     * When the extra button is pressed, plays a zoom-out-and-back. Returning false leaves the
     * event unconsumed, so the click handler still fires.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int eventAction = event.getAction();

        if (eventAction == MotionEvent.ACTION_DOWN) {
            if (view == mRootView.findViewById(R.id.extra_action)) {
                int animId = R.animator.card_zoom_out_n_back;
                AnimatorSet animSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), animId);
                animSet.setTarget(view);
                animSet.start();
                return false;
            }
        }
        return false;
    }

    /**
     * Contract for the host activity, checked in onAttach. This fragment calls backToMenu and
     * onClickRetry on it.
     */
    public interface OnFragmentInteractionListener {
        void backToMenu();

        void onClickRetry();

        void startNewRecordHighlighter(View view, int posX, int posY);

        void onClickNextLevel();

        void onFragmentInteraction(Uri uri);
    }
}
