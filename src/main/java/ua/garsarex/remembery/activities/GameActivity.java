package ua.garsarex.remembery.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import ua.garsarex.remembery.AsyncLoader;
import ua.garsarex.remembery.DatabaseHandler;
import ua.garsarex.remembery.GameManager;
import ua.garsarex.remembery.R;
import ua.garsarex.remembery.RememberModeManager;
import ua.garsarex.remembery.SharedPrefManager;
import ua.garsarex.remembery.SoundApp;
import ua.garsarex.remembery.adapters.ImageAdapter;
import ua.garsarex.remembery.animation.FlipAnimationIn;
import ua.garsarex.remembery.animation.InversedCircularClipAnimation;
import ua.garsarex.remembery.fragments.GameDialogFragment;
import ua.garsarex.remembery.fragments.MessageFragment;
import ua.garsarex.remembery.utils.AssetsHelper;
import ua.garsarex.remembery.utils.ColorUtils;
import ua.garsarex.remembery.utils.ImageUtils;
import ua.garsarex.remembery.utils.Prefs;
import ua.garsarex.remembery.utils.StaticStorage;
import ua.garsarex.remembery.widgets.CountDownView;
import ua.garsarex.remembery.widgets.ImageCard;
import ua.garsarex.remembery.widgets.LockedGridView;
import ua.garsarex.remembery.widgets.MaskedRelativeLayout;

/**
 * The activity is its own listener for the game managers, the clip and notification animators, the
 * end-of-round dialog and a string loader, so most of its public methods are entered from those
 * objects rather than from its own code.
 */
public class GameActivity
        extends SocialActivity
        implements GameManager.IMemoryGameManagerListener,
        RememberModeManager.IAttentionModeManagerListener,
        ValueAnimator.AnimatorListener,
        GameDialogFragment.OnFragmentInteractionListener,
        androidx.loader.app.LoaderManager.LoaderCallbacks<String> {
    /**
     * Tag under which the end-of-round dialog fragment is added; showGameOverDialog and hideDialog
     * both look the fragment up by it, so they must keep using the same value.
     */
    private static final String TAG_GAME_DIALOG = "gameDialog";
    private static final String LOG_TAG = "GameActivity";
    private static final String[] GAME_MODE_PREF_NAMES = { "scoreSimple", "scoreTime",
            "scoreSteps", "scoreRemember", "scoreAdventure" };
    private static final boolean DEBUG = false;
    /**
     * Pixel width (and height) of one card, recomputed by populateGrid and alignGridView; being
     * static, the last computed value stays visible to other classes and outlives this activity
     * instance.
     */
    public static float gridColumnWidth;
    public static final String REGULAR_BACK = "regular";

    /**
     * Multiplier for animation durations and delays, read from preferences in onCreate; larger
     * values slow the whole game's animations proportionally.
     */
    public static float animSpeedFactor;
    /**
     * Pixel gap between cards; the default is replaced by the game_grid_spacing dimension in
     * populateGrid before any layout work.
     */
    private int gridSpacing = 12;
    private ArrayList<Drawable> cardsDrawablesList = null;
    public ArrayList<Integer> cardsIndexList = null;
    /**
     * Grid size for the current level; the 3 by 2 defaults hold only until startNewGame reads the
     * columns and rows arrays.
     */
    private int columns = 3;
    private int rows = 2;
    private Bitmap animationBitmap = null;
    /**
     * True while the opening animation has not yet started a round; onAnimationEnd clears it after
     * calling startNewGame, and backToMenu clears it so the closing animation cannot start another
     * round.
     */
    private boolean animationOpen = true;
    public boolean mPreviewCards = true;

    /**
     * Animation for the new-record highlight, created by startNewRecordHighlighter and stopped by
     * cancelHighlighter.
     */
    private AnimatorSet mNewRecordHighlighter;
    public LockedGridView gridView;
    /**
     * One ImageCard per grid position, in the same position order the managers use, so every
     * activate, reveal, hide and remove callback indexes straight into this list.
     */
    public List<ImageCard<Integer>> mButtons;
    /**
     * Only the manager matching the current mode is rebuilt in startNewGame; the other field keeps
     * whatever it held before, so every access first branches on mGameMode.
     */
    private RememberModeManager<Integer> mAManager;
    private GameManager<Integer> mManager;
    /**
     * Remaining steps in LIMITED_STEPS mode, written by setAttemptsText and by scoreCount for
     * single-player rounds.
     */
    public int steps = 0;
    public int mGameMode;
    private int mLevelNumber;
    private int mPlayersNumber;
    /**
     * Set by onFirstTouch and cleared by showGameOverDialog; onBackPressed and onResume use it to
     * tell a live round from a finished one.
     */
    public boolean mGameIsRunning = false;
    public boolean mGamePaused = false;
    /**
     * Records that onPause stopped a running remember-mode stopwatch, so onResume restarts only a
     * clock that was actually running.
     */
    private boolean mAStopWatchPaused = false;
    /**
     * Mirrors the persisted wonTheGame preference; 0 until the final level has been won once,
     * after which the end-game message is not shown again.
     */
    public int wonTheGame = 0;
    private InversedCircularClipAnimation clipAnimation;

    private int cardColor;

    private GameDialogFragment gameDialogFragment;
    private FlipAnimationIn hideDialogAnimation;

    public TimerTask timerTask;
    public SharedPreferences sharedPref;
    private int mCardsShape;

    public int mThemePackIndex;
    private RelativeLayout mActivityContainer;
    private MaskedRelativeLayout mAnimationForegroundContainer;

    private ImageView mAnimationForeground;
    private CountDownView countDownView;
    /**
     * True from initCountDownView until the first setCountDownValue call, so only that first
     * update is delayed by mInitCountDownDelay.
     */
    private boolean mInitCountDown;
    /**
     * Milliseconds the first countdown update waits, scaled with level and animation speed in
     * onCreate so it lands after the cards have animated in.
     */
    private int mInitCountDownDelay;
    /**
     * True while a retry or next-level transition is pending; it suppresses countdown animations
     * and the countdown reset in nextPlayer until the new round is built.
     */
    private boolean mReplay = false;
    public TextView timerTv;
    /**
     * Set after onSaveInstanceState and cleared on restore and resume; showGameOverDialog skips
     * its fragment transaction while it is true.
     */
    private boolean instanceStateSaved;
    public DatabaseHandler db = new DatabaseHandler(this);
    private int mAdventureLevel = 0;
    public Handler handler;
    /**
     * Colour for the mode notification and card notifications; Color.DKGRAY acts as the unset
     * value that populateGrid ignores.
     */
    private int mNotifColor = Color.DKGRAY;
    /**
     * Adventure mode keeps the level from the intent, rotates theme packs between rounds and shows
     * the mode notification before each round.
     */
    private boolean mAdventure;
    public boolean activityFocused = true;
    public Context mContext = this;

    // The AdView we’ll be using to display ads
    public boolean adMobBannerOn;
    private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * Ad unit id passed to InterstitialAd.load in initInterstitialAd.
     */
    private static final String AD_INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private AdView adView;
    private InterstitialAd adMobInterstitial;

    /**
     * Round settings (grid size, level, adventure level, players, mode, theme) handed to the
     * manager and to every ImageCard; startNewGame replaces it for each round.
     */
    private Bundle gameData = new Bundle();
    public Runnable timerRunnable;
    private ValueAnimator gameModeNotifAnimation;
    private Thread cacheThread;
    private View centerView;
    /**
     * Type of the last end-of-round dialog shown, kept for later reference by the activity.
     */
    private int mLastDialogType;
    public Drawable screenshotDrawable;

    /**
     * Runs only when signed in to game services; level here is the 1-based level number that
     * reaches scoreCount, so 12 is the last level of SIMPLE, TIME_CHALLENGE or LIMITED_STEPS, and
     * other modes unlock no per-mode achievement.
     */
    private void achievementsUnlocker(int level) {
        if (isSignedIn()) {
            switch (mGameMode) {
                case SIMPLE:
                    if (level == 12)
                        Games.Achievements.unlock(mGoogleClient, "YOUR_ACHIEVEMENT_ID_MODE_0");
                    break;
                case TIME_CHALLENGE:
                    if (level == 12)
                        Games.Achievements.unlock(mGoogleClient, "YOUR_ACHIEVEMENT_ID_MODE_1");
                    break;
                case LIMITED_STEPS:
                    if (level == 12)
                        Games.Achievements.unlock(mGoogleClient, "YOUR_ACHIEVEMENT_ID_MODE_2");
                    break;
                default:
                    break;
            }


            // Sums the opened-level counters of the three classic modes; for example 6 + 6 + 6 =
            // 18 unlocks the first milestone. The checks use equality, so each milestone is
            // unlocked on a call where the sum is exactly 18 or 36.
            int openedLevels = sharedPref.getInt("simple_openedLevels", 0) +
                    sharedPref.getInt("time_openedLevels", 0) +
                    sharedPref.getInt("steps_openedLevels", 0);

            if (openedLevels == 18)
                Games.Achievements.unlock(mGoogleClient, "YOUR_ACHIEVEMENT_ID_18_LEVELS");

            if (openedLevels == 36)
                Games.Achievements.unlock(mGoogleClient, "YOUR_ACHIEVEMENT_ID_36_LEVELS");
        }
    }

    /**
     * Fits the grid into the screen area left after the game info bar, a half margin and the
     * banner, then pushes column width, spacing and centering padding into gridView.
     * onConfigurationChanged also calls it with columns and rows swapped for landscape.
     */
    private void alignGridView(int columns, int rows) {
        float density = getResources().getDisplayMetrics().density;
        // The card size preference is in dp and gets 24 dp added: a stored size of 80 at density 2
        // gives 80 * 2 + 48 = 208 px.
        gridColumnWidth = sharedPref.getFloat("cardSize",
                getResources().getDimension(R.dimen.max_grid_column_width) / density) * density + 24 * density;

        density = getResources().getDisplayMetrics().density;
        int screenH = getResources().getDisplayMetrics().heightPixels;

        if (adView == null) {
            adView = (AdView)findViewById(R.id.adView);
        }

        // The banner height is subtracted only while adMobBannerOn is set; the lookup just above
        // makes adView available for getAdSize.
        int bannerSize = adMobBannerOn ? adView.getAdSize().getHeightInPixels(getBaseContext()) : 0;
        int half_margin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_half_margin);


        LinearLayout gameInfo = (LinearLayout) findViewById(R.id.game_info);
        // Before the info bar has been laid out or if it is absent, a 24 dp bar height is assumed.
        int infoHeight = gameInfo != null ? gameInfo.getHeight() : (int) (24.f * density);
        int gridAvailableHeight = screenH - infoHeight - half_margin - bannerSize;

        int verticalSpacing = gridSpacing;
        int horizontalSpacing = gridSpacing;

        int gridAvailableWidth = getResources().getDisplayMetrics().widthPixels -
                getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
        // The division is done on ints before becoming a float: width 1000, 4 columns and spacing
        // 12 give 964 / 4 = 241 px per column.
        float fitColumnWidth = (gridAvailableWidth - (columns - 1) * horizontalSpacing) / columns;

        // Shapes 0 and 2 widen the fitted size by a 7.5th and then add mLevelNumber minus half the
        // spacing: 241 becomes about 273.1, and with level 3 and spacing 12 ends near 270.1.
        if (fitColumnWidth < gridColumnWidth) {
            gridColumnWidth = fitColumnWidth;
            if (mCardsShape == 0 || mCardsShape == 2) {
                gridColumnWidth += gridColumnWidth / 7.5f;
                gridColumnWidth += mLevelNumber - verticalSpacing / 2;
            }
        }

        // Shapes 0 and 2 need an extra half column of height, so a 200 px card adds 100 px to the
        // content height; shape 3 instead narrows each card by width / (2 * columns), so 200 px
        // with 4 columns becomes 175.
        int shapeCorrection = (mCardsShape == 0 ||
                mCardsShape == 2) ? (int) Math.floor(gridColumnWidth / 2) : 0;
        if (mCardsShape == 3)
            gridColumnWidth -= gridColumnWidth / (columns * 2);

        // Content height is rows of cards plus the gaps between them plus the shape correction;
        // shape 3 packs its rows tighter and uses 88 percent of that.
        int contentHeight = (int) (gridColumnWidth * rows + verticalSpacing * (rows - 1) + shapeCorrection);
        if (mCardsShape == 3)
            contentHeight *= 0.88f;

        // When the grid would be taller than the space, or would leave under 48 px of slack, the
        // card size is derived from the height instead: 1200 px available, 3 rows, spacing 12 and
        // no correction give (1176 / 3) * 0.98 = 384 px, so the content becomes 1176 px.
        if (contentHeight > gridAvailableHeight) {
            gridColumnWidth = (int) ((gridAvailableHeight - verticalSpacing * (rows - 1) - shapeCorrection) / rows * 0.98f);
            contentHeight = (int) (gridColumnWidth * rows + verticalSpacing * (rows - 1) + shapeCorrection);
        } else if (gridAvailableHeight - contentHeight < 48) {
            gridColumnWidth = (int) ((gridAvailableHeight - verticalSpacing * (rows - 1) - shapeCorrection) / rows * 0.98f);
            contentHeight = (int) (gridColumnWidth * rows + verticalSpacing * (rows - 1) + shapeCorrection);
        }

        // With no grid yet, only gridColumnWidth is updated; the view settings below wait until
        // populateGrid has found the grid.
        if (gridView != null) {
            Rect padding = new Rect();
            gridView.getSelector().getPadding(padding);
            int selectorPaddingWidth = padding.left + padding.right;
            int columnWidth = (int) Math.floor(gridColumnWidth);

            // Negative spacing makes the shaped cards overlap: a 150 px card with spacing 12 gives
            // floor(12 - 20) = -8 px, between rows for shape 3 and between columns for shapes 0
            // and 2.
            if (mCardsShape == 3) {
                horizontalSpacing = gridSpacing;
                verticalSpacing = (int) Math.floor(gridSpacing + (-gridColumnWidth / 7.5));
            } else if (mCardsShape == 0 || mCardsShape == 2) {
                horizontalSpacing = (int) Math.floor(gridSpacing + (-gridColumnWidth / 7.5));
                verticalSpacing = gridSpacing;
            }

            // With at least one row, the needed width is the selector padding plus columns * width
            // plus (columns - 1) gaps: 4 cards of 200 px with 12 px gaps need 836 px plus padding.
            int gridRequiredWidth = selectorPaddingWidth +
                    (columns > columns * rows ?
                            columns * rows * columnWidth + (columns * rows - 1) * horizontalSpacing :
                            columns * columnWidth + (columns - 1) * horizontalSpacing);
            // The leftover space is split evenly on both sides to center the grid: 1000 - 836
            // leaves 164 px, so 82 px each side; the height leftover adds the shape correction
            // back.
            int w = gridAvailableWidth - gridRequiredWidth;
            int h = gridAvailableHeight - contentHeight + shapeCorrection;

            gridView.setNumColumns(columns);
            gridView.setColumnWidth(columnWidth);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setPadding(w / 2, h / 2, w / 2, h / 2);

            if (mCardsShape == 3)
                gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(),
                        gridView.getPaddingRight(), gridView.getPaddingBottom());
        }
    }

    /**
     * Logs the current theme pack index.
     */
    private void analytics() {
        Log.d(LOG_TAG, "analytics mThemePackIndex = " + mThemePackIndex);
        getResources().getStringArray(R.array.packs_order);
    }

    /**
     * Time for the reverse fade-in of all cards plus 300 ms: 4 columns, 3 rows and speed factor 1
     * give 12 * 200 + 300 = 2700 ms, which showGameOverDialog waits for dialog type 1.
     */
    private long calcGridLayoutAnimDelay() {
        return (long) (rows * columns * 200 * animSpeedFactor + 300.0f);
    }

    /**
     * Stops the new-record animation and hides its overlay; does nothing if no highlighter was
     * ever started.
     */
    private void cancelHighlighter() {
        if (mNewRecordHighlighter != null) {
            mNewRecordHighlighter.cancel();
            findViewById(R.id.cards_highlighter).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the dialog container height for the win, lose and multiplayer dialog types; any other
     * type keeps the current height.
     */
    private void changeDialogHeight(int dialogType) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.dialog_container).getLayoutParams();
        switch (dialogType) {
            case GameDialogFragment.DIALOG_WIN:
                lp.height = getResources().getDimensionPixelSize(R.dimen.game_over_dialog_win_height);
                break;
            case GameDialogFragment.DIALOG_LOOSE:
                lp.height = getResources().getDimensionPixelSize(R.dimen.game_over_dialog_loose_height);
                break;
            case GameDialogFragment.DIALOG_MULTIPLAYER:
                lp.height = getResources().getDimensionPixelSize(R.dimen.game_over_dialog_multiplayer_height);
                break;
            default:
                break;
        }
        findViewById(R.id.dialog_container).setLayoutParams(lp);
    }

    /**
     * Moves mThemePackIndex to the next pack whose bit is set in the unlocked-pack mask, wrapping
     * past the last pack, and stores the result as themesSelectedIndex. With mask 0b101, three
     * packs and index 0, index 1 is skipped (bit clear) and 2 is chosen. The loop needs at least
     * one set bit below themesCount to stop.
     */
    private void chooseNextTheme() {
        int themesCount = getResources().getStringArray(R.array.packs_id).length;
        int themesOpenedIndex = sharedPref.getInt("themesOpenedIndex", GameMenuActivity.themesOpenedIndex);
        if (SharedPrefManager.GetInstance().GetGameBoughtState(getApplicationContext())) {
            // When the game has been bought, OR-ing in Integer.MAX_VALUE sets bits 0 to 30, so
            // every pack counts as unlocked and the next pack is always taken.
            themesOpenedIndex |= Integer.MAX_VALUE;
        }

        do {
            mThemePackIndex++;
            Log.d(LOG_TAG, "themesOpenedIndex = " + themesOpenedIndex + ", themesCount = " + themesCount + ", 1 << mThemePackIndex = " + (1 << mThemePackIndex) + ", (themesOpenedIndex & (1 << mThemePackIndex)) = " + (themesOpenedIndex & (1 << mThemePackIndex)));
            if (mThemePackIndex >= themesCount) {
                mThemePackIndex = 0;
            }
        } while (((themesOpenedIndex & (1 << mThemePackIndex)) == 0));
        sharedPref.edit().putInt("themesSelectedIndex", mThemePackIndex).apply();
    }

    /**
     * Awards coins only in single-player rounds: score * chance / 100 truncated, with a minimum of
     * 1. A score of 250 at chance 20 gives 50 coins, a score of 3 gives 1. The award is stored in
     * the bundle as coins_player_i and added to the persisted total.
     */
    private void coinsCounting(float chance, double score_count, int pIndexPlayer, Bundle previousData) {
        if (mPlayersNumber == 1) {
            SharedPreferences sharedPref = getSharedPreferences( "preferences", Context.MODE_PRIVATE );
            int coins_add = (int) (score_count * chance / 100);
            if (coins_add < 1)
                coins_add = 1;

            previousData.putInt("coins_player_" + pIndexPlayer, coins_add);
            int coins = sharedPref.getInt("coins", 0);
            coins += previousData.getInt("coins_player_" + pIndexPlayer);
            SharedPreferences.Editor ed = sharedPref.edit();
            ed.putInt("coins", coins);
            ed.apply();
            Log.d(LOG_TAG, "coins = " + coins);
        }
    }

    /**
     * Makes every card ignore taps, walking the whole list regardless of grid size.
     */
    private void deactivateCards() {
        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).deactivateButton();
        }
    }

    /**
     * Starts the mode notification from the centre of the tapped dialog button. For the next-level
     * button it shows the following mode, counting one less than the mode entries and wrapping:
     * with 5 entries the count is 4, so mode 3 wraps to 0. Button width and colour go in as 0,
     * which selects the default colour.
     */
    private void getCoordinatesAndStartNotif(int button_id) {
        TextView btn = (TextView) findViewById(button_id);
        if (btn != null) {
            int[] coordinateBtn = new int[2];
            btn.getLocationOnScreen(coordinateBtn);
            coordinateBtn[0] = coordinateBtn[0] + (btn.getWidth() / 2);
            coordinateBtn[1] = coordinateBtn[1] + (btn.getHeight() / 2);

            if (button_id == R.id.btn_next) {
                int game_mode_count = getResources().getStringArray(R.array.game_mode_entries).length - 1;
                int nextGameMode = mGameMode + 1 < game_mode_count ? mGameMode + 1 : 0;
                playGameModeNotification(coordinateBtn[0], coordinateBtn[1], nextGameMode, 0, 0);
            } else {
                playGameModeNotification(coordinateBtn[0], coordinateBtn[1], mGameMode, 0, 0);
            }
        }
    }

    /**
     * Builds a drawable name from a resolution prefix, the pack id and the card id, for example
     * hd_<pack>_7 when cards are wider than 128 px. The pack index is first clamped into the array
     * bounds and stored back; getIdentifier returns 0 when no drawable has that name.
     */
    private int getDrawableResId(int id) {
        String drawableResolution = gridColumnWidth > 128 ? "hd" : "ld";
        String[] packsId = getResources().getStringArray(R.array.packs_id);

        mThemePackIndex = Math.max(0, Math.min(packsId.length - 1, mThemePackIndex));

        String resName = drawableResolution + "_" + packsId[mThemePackIndex] + "_" + id;

        return getResources().getIdentifier(resName, "drawable", getPackageName());
    }

    /**
     * Builds the card order for a grid of gridSize positions and keeps it in cardsIndexList.
     * Matching modes add each index twice, so size 6 gives a shuffle of 0,0,1,1,2,2, and an odd
     * size of 5 still yields 6 entries because pairs are added until the size is reached.
     * REMEMBER_ALL adds each index once, 0 to gridSize - 1.
     */
    private List<Integer> getRandomIndexList(int gridSize) {
        cardsIndexList = new ArrayList<>(gridSize);

        if (mGameMode != REMEMBER_ALL) {
            int index = 0;
            while (cardsIndexList.size() < gridSize) {
                cardsIndexList.add(index);
                cardsIndexList.add(index);
                index++;
            }
            // Both shuffles are seeded from the current millisecond time.
            Collections.shuffle(cardsIndexList, new Random(System.currentTimeMillis()));
            Collections.shuffle(cardsIndexList, new Random(System.currentTimeMillis()));
        } else {
            int index = 0;
            while (cardsIndexList.size() < gridSize) {
                cardsIndexList.add(index);
                index++;
            }
            Collections.shuffle(cardsIndexList, new Random(System.currentTimeMillis()));
            Collections.shuffle(cardsIndexList, new Random(System.currentTimeMillis()));
        }
        return cardsIndexList;
    }

    /**
     * Maps the screen-layout size bits to a name, with "undefined" for any size the switch does
     * not list.
     */
    private static String getScreenSizeName(Context context) {
        switch (context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * Removes the end-of-round dialog with the message animators, but only while a fragment with
     * the dialog tag exists and a dialog was created here; any exception from the transaction is
     * printed and swallowed.
     */
    private void hideDialog() {
        try {
            if (getFragmentManager()
                    .findFragmentByTag(TAG_GAME_DIALOG) != null) {
                if (gameDialogFragment != null) {
                    ((Activity) mContext).getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.animator.message_in,
                                    R.animator.message_out, R.animator.message_in,
                                    R.animator.message_out)
                            .remove(gameDialogFragment).commit();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void initGameInfoLayout() {

        // Card colour falls back from the preference to the theme's cardsColor attribute and then
        // to the light cards colour resource.
        int cardsColor = sharedPref.getInt("cardsColor",
                getTheme().obtainStyledAttributes(new int[]{ R.attr.cardsColor })
                        .getColor(0, getResources().getColor(R.color.base_light_game_cards)));

        LayoutInflater layoutInflater = getLayoutInflater();
        ViewStub stub = (ViewStub) findViewById(R.id.game_info_container);
        String[] playerColorNames = getResources().getStringArray(R.array.player_color_name);
        if (mPlayersNumber > 1) {
            stub.setLayoutResource(R.layout.game_info_multiplayer);
            stub.inflate();

            LinearLayout gameInfo = (LinearLayout) findViewById(R.id.game_info);

            // Player i's column is inserted at child index i, so child 0 is the layout's leading
            // view and every per-player lookup in this class uses 1-based player numbers; names
            // and colours come from arrays at i - 1.
            for (int i = 1; i <= mPlayersNumber; i++) {
                gameInfo.addView(layoutInflater.inflate(R.layout.game_info_multiplayer_colomn, gameInfo, false), i);
                ((TextView)gameInfo.getChildAt(i).findViewById(R.id.game_player_title)).setText(playerColorNames[i - 1]);
                ((TextView)gameInfo.getChildAt(i).findViewById(R.id.game_player_title)).setBackgroundColor(getResources().getIntArray(R.array.player_colors)[i - 1]);

                // Card-colour text is applied only for a non-zero colour, and only in the
                // multiplayer layout.
                if (cardsColor != 0) {
                    ((TextView) gameInfo.getChildAt(i).findViewById(R.id.attempts)).setTextColor(cardsColor);
                    ((TextView) gameInfo.getChildAt(i).findViewById(R.id.timer)).setTextColor(cardsColor);
                    ((TextView) gameInfo.getChildAt(i).findViewById(R.id.pairs)).setTextColor(cardsColor);
                }

                // Time-challenge columns swap attempts for pairs and steps columns swap the timer
                // for pairs; the same choice is applied to the header titles after the loop.
                switch (mGameMode) {
                    case TIME_CHALLENGE:
                        ((TextView)gameInfo.getChildAt(i).findViewById(R.id.attempts)).setVisibility(View.GONE);
                        ((TextView)gameInfo.getChildAt(i).findViewById(R.id.pairs)).setVisibility(View.VISIBLE);
                        break;
                    case LIMITED_STEPS:
                        ((TextView)gameInfo.getChildAt(i).findViewById(R.id.timer)).setVisibility(View.GONE);
                        ((TextView)gameInfo.getChildAt(i).findViewById(R.id.pairs)).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            switch (mGameMode) {
                case TIME_CHALLENGE:
                    ((TextView)gameInfo.findViewById(R.id.attempts_title)).setVisibility(View.GONE);
                    ((TextView)gameInfo.findViewById(R.id.pairs_title)).setVisibility(View.VISIBLE);
                    break;
                case LIMITED_STEPS:
                    ((TextView)gameInfo.findViewById(R.id.time_title)).setVisibility(View.GONE);
                    ((TextView)gameInfo.findViewById(R.id.pairs_title)).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Highlights player 1 as the active player before play starts.
            nextPlayer(1);
        } else {
            stub.setLayoutResource(R.layout.game_info_single);
            stub.inflate();
            ((TextView) findViewById(R.id.attempts)).setTextColor(cardsColor);
            ((TextView) findViewById(R.id.timer)).setTextColor(cardsColor);
            ((TextView) findViewById(R.id.header_highscore)).setTextColor(cardsColor);

            // The single-player bar shows the stored best score for this level.
            updateHighscore();
        }
    }

    /**
     * Shows the start button used in REMEMBER_ALL before cards are previewed: a windmill image
     * spinning behind a play icon, coloured opposite to the card colour.
     */
    private void initWindmill() {
        int coloringColor = ColorUtils.getColor(this, "cardsColor");
        coloringColor = ColorUtils.getOppositeColor(coloringColor);
        boolean brightBackground = ColorUtils.isBright(coloringColor);

        final RelativeLayout startCampaign = (RelativeLayout)findViewById(R.id.start_campaign);

        startCampaign.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.star_in);
        startCampaign.startAnimation(anim);

        // Tapping blocks the cards, starts the grid fade-in (whose listener plays the start sound
        // and, in REMEMBER_ALL, starts the preview) and animates the button away, hiding it when
        // the animation ends.
        startCampaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivateButtons();
                initGridLayoutAnimation(true);
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.play_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startCampaign.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                startCampaign.startAnimation(anim);
            }
        });

        ImageView bg = (ImageView) findViewById(R.id.start_campaign_background);
        bg.setColorFilter(coloringColor);

        ImageView windmill = (ImageView) findViewById(R.id.start_campaign_windmill);
        windmill.setColorFilter(ColorUtils.getColorShade(coloringColor));

        ImageView btnPlayIcon = (ImageView) findViewById(R.id.start_campaign_icon);
        btnPlayIcon.setBackgroundResource(R.drawable.menu_button_selector);
        // The icon background is tinted black; on a bright colour the icon is dimmed to 80
        // percent, otherwise the icon itself is tinted white.
        btnPlayIcon.getBackground().setColorFilter(brightBackground ? Color.BLACK : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        if (brightBackground) {
            btnPlayIcon.setAlpha(0.8f);
        } else {
            btnPlayIcon.setColorFilter(Color.WHITE);
        }

        // One full turn every 10 seconds around the view's centre, at constant speed, repeating
        // without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        windmill.startAnimation(rotateAnimation);

        startCampaign.setVisibility(View.VISIBLE);
    }

    /**
     * Formats whole seconds as mm:ss with zero padding: 75 gives "01:15", 5 gives "00:05", and
     * minutes are not capped, so 3600 gives "60:00".
     */
    private String intTimeToMinSec(int playersTime) {
        String minutes, seconds;
        if (playersTime >= 60) {
            minutes = Integer.toString(playersTime / 60);
            seconds = Integer.toString(playersTime % 60);
        } else {
            minutes = "00";
            seconds = Integer.toString(playersTime);
        }
        if (minutes.length() == 1)
            minutes = "0" + minutes;
        if (seconds.length() == 1)
            seconds = "0" + seconds;
        return minutes + ":" + seconds;
    }

    /**
     * Registers full-screen callbacks on the freshly loaded interstitial; after it is shown the
     * field is cleared, so displayAdMobInterstitial requests a new one next time.
     */
    private void onInterstitalAdLoaded() {
        adMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                adMobInterstitial = null;
                Log.d("TAG", "The ad was shown.");
            }
        });
    }

    /**
     * Only in adventure mode, animates a card naming the game mode in three chained stages: it
     * grows from the tapped point to the screen centre, swells slightly, then expands and fades
     * out. The activity listens to the last stage, so its end reaches onAnimationEnd and may start
     * the round.
     */
    private void playGameModeNotification(final int coordinateBtnX, final int coordinateBtnY, int gameMode, float buttonWidth, int modeColor) {
        if (mAdventure) {
            LinearLayout gameModeNotification = (LinearLayout) findViewById(R.id.game_mode_notif);
            TextView gameModeTitle = null;
            TextView gameModeDescription = null;
            LinearLayout notifBackground = null;

            if (gameModeNotification != null) {
                notifBackground = (LinearLayout) gameModeNotification.findViewById(R.id.notif_background);
                gameModeTitle = (TextView) gameModeNotification.findViewById(R.id.game_mode_title);
                gameModeDescription = (TextView) gameModeNotification.findViewById(R.id.game_mode_description);

                gameModeNotification.setVisibility(View.VISIBLE);
            }

            // A colour of 0 means none was passed; the notification then uses the colour opposite
            // to the card colour.
            if (modeColor == 0) {
                modeColor = ColorUtils.getColor(this, "cardsColor");
                modeColor = ColorUtils.getOppositeColor(modeColor);
            }

            boolean brightBackground = ColorUtils.isBright(modeColor);

            if (notifBackground != null) {
                notifBackground.getBackground().setColorFilter(modeColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (gameModeTitle != null) {
                String[] titles = getResources().getStringArray(R.array.game_mode_spinner_entries);
                // Title and description arrays are indexed by mode, so each needs an entry for
                // every mode value passed in.
                gameModeTitle.setText(titles[gameMode]);
                if (brightBackground) {
                    gameModeTitle.setTextColor(getResources().getColor(R.color.base_light_game_menu_title));
                }
            }
            if (gameModeDescription != null) {
                gameModeDescription.setText(getResources().getStringArray(R.array.game_mode_descriptions)[gameMode]);
                if (brightBackground) {
                    gameModeDescription.setTextColor(getResources().getColor(R.color.base_light_game_menu_title));
                }
            }

            final int gameModeNotifSize = getResources().getDimensionPixelSize(R.dimen.game_mode_notif_size);

            final int[] coordinateNotif = new int[2];
            final int displayHeight = getResources().getDisplayMetrics().heightPixels;
            final int displayWidth = getResources().getDisplayMetrics().widthPixels;

            // Top-left corner that centres a notification of the configured size on the display.
            coordinateNotif[0] = displayWidth / 2 - gameModeNotifSize / 2;
            coordinateNotif[1] = displayHeight / 2 - gameModeNotifSize / 2;

            // Final stage, 40 percent of the circular animation duration: scale goes from 1.5 to
            // 2.5 while alpha drops from 1 to 0.
            gameModeNotifAnimation = new ValueAnimator();
            gameModeNotifAnimation.setFloatValues(0.f, 1.f);
            gameModeNotifAnimation.setDuration((long) (getResources().getInteger(R.integer.circular_animation_duration) * 0.4));
            gameModeNotifAnimation.setInterpolator(new AccelerateInterpolator());
            gameModeNotifAnimation.addListener(this);

            gameModeNotifAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    gameModeNotification.setScaleX(value + 1.5f);
                    gameModeNotification.setScaleY(value + 1.5f);
                    gameModeNotification.setAlpha(1.f - value);
                }
            });

            // Middle stage, the full circular duration: scale rises linearly from 1.25 to 1.5;
            // starting it from the first stage's end and ending into the final stage keeps the
            // three in order.
            final ValueAnimator middleAnimation = new ValueAnimator();
            middleAnimation.setFloatValues(1.25f, 1.5f);
            middleAnimation.setInterpolator(new LinearInterpolator());
            middleAnimation.setDuration(getResources().getInteger(R.integer.circular_animation_duration));
            middleAnimation.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Pivot is set to half the width on both axes so scaling grows around that
                    // point.
                    gameModeNotification.setPivotX(gameModeNotification.getWidth() / 2);
                    gameModeNotification.setPivotY(gameModeNotification.getWidth() / 2);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    gameModeNotifAnimation.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            middleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    gameModeNotification.setScaleX(value);
                    gameModeNotification.setScaleY(value);
                }
            });
            // First stage, 60 percent of the circular duration: scale goes from 0.23 to 1.23 while
            // the card slides in from the tapped point.
            ValueAnimator startAnimation = new ValueAnimator();
            startAnimation.setFloatValues(0.f, 1.f);
            startAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            startAnimation.setDuration((long) (getResources().getInteger(R.integer.circular_animation_duration) * 0.6));
            startAnimation.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    gameModeNotification.setAlpha(1.f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    middleAnimation.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            startAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    coordinateNotif[0] = (int) (displayWidth / 2 - gameModeNotifSize * (0.25 + value) / 2);
                    coordinateNotif[1] = (int) (displayHeight / 2 - gameModeNotifSize * (0.25 + value) / 2);
                    gameModeNotification.setScaleX(0.23f + value);
                    gameModeNotification.setScaleY(0.23f + value);

                    // Translation shrinks from the full offset to zero as value goes 0 to 1: a
                    // button centre at x 100 with width 0 and a notification corner at 400 starts
                    // at -300 and ends at 0.
                    gameModeNotification.setTranslationX((coordinateBtnX - buttonWidth / 2 - coordinateNotif[0]) * (1.f - value));
                    gameModeNotification.setTranslationY((coordinateBtnY - buttonWidth * 3 / 4 - coordinateNotif[1]) * (1.f - value));
                }
            });
            startAnimation.start();
        }
    }

    /**
     * Builds the grid hidden, so the fade-in animation reveals it.
     */
    private void populateGrid(int columns, int rows) {
        populateGrid(columns, rows, false);
    }

    /**
     * Creates one ImageCard per manager position, sizes the grid through alignGridView and
     * attaches the cards through ImageAdapter. Needs startNewGame to have built the manager for
     * the current mode first.
     */
    private void populateGrid(int columns, int rows, boolean makeVisible) {
        float density = getResources().getDisplayMetrics().density;

        gridView = (LockedGridView) findViewById(R.id.cards_grid);
        gridView.setItemsShape(mCardsShape);
        gridView.setClipChildren(false);
        gridView.setClipToPadding(false);

        gridSpacing = getResources().getDimensionPixelSize(R.dimen.game_grid_spacing);
        gridColumnWidth = sharedPref.getFloat("cardSize",
                getResources().getDimension(R.dimen.max_grid_column_width) / density) * density + 24 * density;

        int gridAvailableWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2;
        float fitColumnWidth = (gridAvailableWidth - (columns - 1) * gridSpacing) / columns;

        if (fitColumnWidth < gridColumnWidth) {
            gridColumnWidth = fitColumnWidth;
        }
        gridView.setNumColumns(columns);
        alignGridView(columns, rows);

        mButtons = new ArrayList<>();

        int numberOfItems;
        // The item count comes from whichever manager belongs to the current mode.
        if (mGameMode != REMEMBER_ALL) {
            numberOfItems = mManager.getNumberOfItems();
        } else {
            numberOfItems = mAManager.getNumberOfItems();
        }

        cardColor = ColorUtils.getColor(this, "cardsColor");
        int cornerRounding = sharedPref.getInt("cornersRounding",
                getResources().getDimensionPixelSize(R.dimen.settings_corners_rounding));
        boolean markUnknownCards = sharedPref.getBoolean("markUnknownCards",
                getResources().getBoolean(R.bool.mark_unknown_cards));

        // prevent hints in REMEMBER MODE
        markUnknownCards = mGameMode != REMEMBER_ALL && markUnknownCards;

        int line[] = { 1 };
        int row[] = { 1 };

        int gridSpacing = getResources().getDimensionPixelSize(R.dimen.game_grid_spacing);
        // Half a card plus half a gap, handed to the grid as item padding.
        int hideCorrectionX = (int) Math.floor((gridColumnWidth + gridSpacing) / 2);
        ArrayList<Integer> brokenItems = new ArrayList<>();
        gridView.setItemsPadding(hideCorrectionX);

        Bitmap imgSelection = null;
        // The first pass of REMEMBER_ALL (counter 0, with a target resource set) shows the start
        // button and renders the target image as a square bitmap of card size for the cards.
        if (mGameMode == REMEMBER_ALL && mAManager.getResId() != 0) {
            if (mAManager.counter == 0) {
                initWindmill();
                int imgId = getDrawableResId(mAManager.getResId());
                imgSelection = ImageUtils.drawableResToBitmap(this, imgId,
                        (int) gridColumnWidth, (int) gridColumnWidth);
            }
        }

        // All cards share one square layout size of the computed column width.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int)gridColumnWidth, (int)gridColumnWidth);

        boolean hideFoundPairs = sharedPref.getBoolean("hideFoundPairs",
                getResources().getBoolean(R.bool.hide_found_pairs));

        // Adventure rounds use the colour passed in by the intent unless it is still the
        // Color.DKGRAY default; otherwise cards use the card colour.
        int notifColor = mAdventure && mNotifColor != Color.DKGRAY ?
                mNotifColor :
                cardColor;

        int i = 0;
        int index;
        // Each position maps to an item index through the manager, then to a resource index from
        // the manager's resource list, then to a drawable id; each card gets both managers and the
        // round bundle.
        while (i < numberOfItems) {
            if (mGameMode != REMEMBER_ALL) {
                index = mManager.getItemAtPosition(i);
            } else {
                index = mAManager.getItemAtPosition(i);
            }

            int resIndex = 0;
            if (mGameMode != REMEMBER_ALL) {
                resIndex = mManager.mResArrayList.get(index);
            } else {
                resIndex = mAManager.mResArrayListSelection.get(index);
            }

            int imgId = getDrawableResId(resIndex);
            ImageCard card = new ImageCard<>(this, i, mManager,
                    gridColumnWidth, imgId, notifColor, mCardsShape,
                    cornerRounding, mAManager, markUnknownCards,
                    resIndex, gameData, imgSelection, this.sharedPref,
                    lp, hideFoundPairs);

            mButtons.add(card);
            if (line[0] >= columns) {
                if (row[0] >= rows) {
                    row[0] = 1;
                } else {
                    row[0] += 1;
                }
                line[0] = 1;
            } else {
                line[0] += 1;
            }
            i += 1;
        }

        // Scrolling is turned off so the whole grid stays fixed on screen.
        gridView.setAdapter(new ImageAdapter(mButtons));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setScrollingEnabled(false);
        gridView.setBrokenItemsList(brokenItems);

        // When hidden, matching modes start the fade-in at once; REMEMBER_ALL waits for the start
        // button, which starts it itself.
        if (makeVisible) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.INVISIBLE);
            if (mGameMode != REMEMBER_ALL) {
                initGridLayoutAnimation(true);
            }
        }
    }

    /**
     * In adventure mode the round's score is added to a running adventure total; separately the
     * mode's best score is replaced when the key is missing or the stored value is lower.
     */
    private void saveScore(String pLeaderboardName, int pResultScore) {
        SharedPreferences.Editor ed = sharedPref.edit();
        if (mAdventure) {
            String adventureScoreKey = Prefs.GAME_MODE_PREF_NAMES[4];
            int adventureScore = sharedPref.getInt(adventureScoreKey, 0);
            adventureScore += pResultScore;
            ed.putInt(adventureScoreKey, adventureScore).apply();
        }

        // Evaluates as "stored value lower and key present" or "key absent"; an equal or higher
        // stored score stays.
        if (sharedPref.getInt(pLeaderboardName, 0) < pResultScore &&
                sharedPref.contains(pLeaderboardName) ||
                !sharedPref.contains(pLeaderboardName)) {
            ed.putInt(pLeaderboardName, pResultScore);
            ed.apply();
        }
    }

    /**
     * Starts a round: reads the card shape, looks up grid size for the level, fills a new round
     * bundle, builds the manager for the mode with a fresh shuffled index list, then builds the
     * grid.
     */
    private void startNewGame(int level) {
        mCardsShape = sharedPref.getInt("cardsShape", getResources().getInteger(R.integer.default_card_shape));

        // In adventure mode the argument is ignored and the level from the intent is kept, so
        // retry and next level replay the same grid size.
        if (!mAdventure) {
            mLevelNumber = level;
        }

        int[] level_Columns = getResources().getIntArray(R.array.columns);
        int[] level_Rows = getResources().getIntArray(R.array.rows);
        gameData = new Bundle();

        // Level indices must be within the columns and rows arrays.
        columns = level_Columns[mLevelNumber];
        rows = level_Rows[mLevelNumber];

        gameData.putInt("columns", columns);
        gameData.putInt("rows", rows);
        gameData.putInt("level_number", mLevelNumber);
        gameData.putInt("adventureLevel", mAdventureLevel);
        gameData.putInt("players_number", mPlayersNumber);
        gameData.putInt("game_mode", mGameMode);
        gameData.putInt("themes_pack_index", mThemePackIndex);

        // The bundle already holds the theme index from before this advance; the cards are drawn
        // with the advanced index through getDrawableResId.
        if (mAdventure) {
            chooseNextTheme();
        }

        // The grid holds columns * rows positions, the list size handed to the manager.
        int dim = columns * rows;
        if (mGameMode != REMEMBER_ALL) {
            mManager = new GameManager<>(getApplicationContext(),
                    getRandomIndexList(dim), this, gameData);
        } else {
            mAManager = new RememberModeManager<>(getApplicationContext(),
                    getRandomIndexList(dim), this, gameData);
        }

        populateGrid(columns, rows);

    }

    /**
     * Loads fifty images for the current pack, numbered 50 down to 1, on a background thread into
     * a new list; onDestroy clears whatever list exists.
     */
    private void updateCardsCache() {
        cacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                cardsDrawablesList = new ArrayList<>();
                for (int i = 50; i > 0; i--) {
                    cardsDrawablesList.add(AssetsHelper.getImage(getApplicationContext(), mThemePackIndex, i));
                }
            }
        });
        cacheThread.start();
    }

    @Override
    public void activateButton(int position) {
        mButtons.get(position).activateButton();
    }

    /**
     * Walks columns * rows positions, so the card list must hold at least that many cards.
     */
    @Override
    public void activateButtons() {
        for (int i = 0; i < columns * rows; i++) {
            activateButton(i);
        }
    }

    @Override
    public void backToMenu() {
        backToMenu(REGULAR_BACK);
    }

    /**
     * Counts a game launch, stops the countdown and grid animations and plays the clip animation
     * closed over the full screen. Clearing animationOpen keeps onAnimationEnd from starting a new
     * round when that animation ends. The result intent tells the caller where the exit came from.
     */
    public void backToMenu(String backFrom) {
        sharedPref.edit()
                .putInt("gameLaunchTimes",
                        sharedPref.getInt("gameLaunchTimes", 0) + 1).apply();

        if (countDownView != null) {
            countDownView.stopAnimation();
        }
        if (gridView != null && gridView.getLayoutAnimation() != null) {
            gridView.clearAnimation();
        }

        gridView = null;

        animationOpen = false;

        clipAnimation.start(false, 0, 0, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, null);
        Intent intent = new Intent();
        intent.putExtra("backFromGame", backFrom);

        setResult(RESULT_OK, intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void deactivateButton(int position) {
        mButtons.get(position).deactivateButton();
    }

    @Override
    public void deactivateButtons() {
        for (int i = 0; i < mButtons.size(); i++) {
            deactivateButton(i);
        }
    }

    /**
     * Shown only when the game has not been bought; if no ad is loaded yet it starts a load, so
     * the ad appears on a later call instead.
     */
    public void displayAdMobInterstitial() {
        if ( !SharedPrefManager.GetInstance().GetGameBoughtState(getApplicationContext()) ) {
            if (adMobInterstitial != null) {
                adMobInterstitial.show(this);
            } else {
                initInterstitialAd();
            }
        }
    }

    /**
     * Empty click handler; a view using it swallows taps without effect.
     */
    public void doNothing(View view) {
        return;
    }

    /**
     * Handles a lost round by mode: the time challenge stops its clock, clears the cards and shows
     * the lose dialog at once; REMEMBER_ALL does the same after blocking the cards. Other modes
     * not listed do nothing here.
     */
    @Override
    public void gameLoose() {
        switch(mGameMode) {
            case TIME_CHALLENGE: // timer
                mManager.pauseStopWatch();
                initGridLayoutAnimation(false);
                showGameOverDialog(GameDialogFragment.DIALOG_LOOSE);
                break;
            case LIMITED_STEPS:
                deactivateCards();
                // Within LIMITED_STEPS this reduces to checking items_remaining: when exactly 2
                // items remain no lose dialog is scheduled; otherwise it appears after 100 ms.
                if (mGameMode != LIMITED_STEPS || (mGameMode == LIMITED_STEPS && mManager.getGameData().getInt("items_remaining") != 2)) {
                    new Handler()
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initGridLayoutAnimation(false);
                                    showGameOverDialog(GameDialogFragment.DIALOG_LOOSE);
                                }
                            }, 100);
                }
                break;
            case REMEMBER_ALL:
                deactivateCards();
                initGridLayoutAnimation(false);
                showGameOverDialog(GameDialogFragment.DIALOG_LOOSE);
                break;
            default:
                break;
        }
    }

    public InterstitialAd getAdMobInterstitial() {
        return adMobInterstitial;
    }

    /**
     * The player index is the 1-based child index used when the info bar was built.
     */
    public String getTimerText(int pPlayerIndex){
        return ((TextView)((LinearLayout)findViewById(R.id.game_info)).getChildAt(pPlayerIndex).findViewById(R.id.timer)).getText().toString();
    }

    public String getTriesText(int pPlayerIndex){
        return ((TextView)((LinearLayout)findViewById(R.id.game_info)).getChildAt(pPlayerIndex).findViewById(R.id.attempts)).getText().toString();
    }

    @Override
    public void hideButton(int position) {
        mButtons.get(position).hideButton();
    }

    /**
     * Wires the banner, then loads it one second later on the UI thread if the network is up and
     * banners are enabled; a failed load clears adMobBannerOn and hides the view. Without a banner
     * the grid gets a bottom margin instead. An interstitial load is requested 1.5 s later in
     * either case.
     */
    public void initAdBanners() {
        adView = (AdView)findViewById(R.id.adView);
        // Set an AdListener on the AdView to respond to lifecylce events for the ad
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adMobBannerOn = false;
                adView.setVisibility(View.GONE);
            }
        });

        // Check if there is a bound ad view in the layout
        if (adView != null) {
            // Banners stay on only when a network is available.
            adMobBannerOn = isNetworkAvailable() && adMobBannerOn;

            if (adMobBannerOn) {
                // A one-shot timer that cancels itself after posting the load to the UI thread.
                java.util.Timer timer = new java.util.Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                // The npa extra passes the stored personalised-ads consent value,
                                // defaulting to "1".
                                bundle.putString("npa", sharedPref.getString("personalizedAdsConsent", "1"));
                                adView.setVisibility(View.VISIBLE);

                                AdRequest adRequest = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                                        .build();
                                adView.loadAd(adRequest);
                            }
                        });
                        timer.cancel();
                    }
                }, 1000);
            } else {
                // Without a banner the grid takes the standard vertical margin at the bottom.
                adView.setVisibility(View.GONE);
                if (gridView != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridView.getLayoutParams());
                    params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
                    gridView.setLayoutParams(params);
                }
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initInterstitialAd();
            }
        }, 1500);
    }

    /**
     * Reuses a CountDownView already in the container, resetting its mode, maximum and colour, or
     * creates and inserts one. Setting mInitCountDown makes the first value update wait for the
     * card animation.
     */
    @Override
    public void initCountDownView(int maxValue) {
        int cardsColor = ColorUtils.getColor(this, "cardsColor");
        mInitCountDown = true;
        FrameLayout countDownContainer = (FrameLayout) findViewById(R.id.count_down_container);
        if (countDownContainer.getChildAt(0) != null) {
            countDownView = (CountDownView) countDownContainer.getChildAt(0);
            countDownView.setGameMode(mGameMode)
                    .setMaxValue(maxValue)
                    .setColor(cardsColor);
        } else {
            countDownView = new CountDownView(this, maxValue, cardsColor, mGameMode);
            countDownContainer.addView(countDownView, 0);
        }
    }

    /**
     * true shows the cards with a reverse-order fade-in. Each item starts animSpeedFactor * 0.7 /
     * mLevelNumber of the duration after the previous one: factor 1 at level 4 gives 0.175. Level
     * 0 takes level 1's delay. false force-removes all columns*rows cards.
     */
    public void initGridLayoutAnimation(boolean startCounter) {
        if (gridView != null) {
            if (startCounter) {
                gridView.setVisibility(View.VISIBLE);
                long circularAnimDuration = (long) (getResources().getInteger(R.integer.circular_animation_duration) * animSpeedFactor);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.card_fade_in);
                anim.setDuration(circularAnimDuration);

                LayoutAnimationController controller = new LayoutAnimationController(anim, animSpeedFactor * 0.1f * 7 / Math.max(mLevelNumber, 1));
                controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
                gridView.setLayoutAnimation(controller);
                gridView.scheduleLayoutAnimation();
                // When the fade-in starts the start sound plays; when it ends REMEMBER_ALL begins
                // its card preview.
                gridView.setLayoutAnimationListener(countDownAnimationListener);
            } else {
                for (int i = 0; i < columns * rows; i++) {
                    mButtons.get(i).forceRemoveButton();
                }
            }
        }
    }

    /**
     * Requests an interstitial only when the game has not been bought; a successful load stores it
     * and registers the show callbacks, a failure clears the field.
     */
    public void initInterstitialAd() {
        if ( !SharedPrefManager.GetInstance().GetGameBoughtState(getApplicationContext()) ) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", sharedPref.getString("personalizedAdsConsent", "1"));
            InterstitialAd.load(this, AD_INTERSTITIAL_ID,
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                            .build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            adMobInterstitial = interstitialAd;
                            onInterstitalAdLoaded();
                            Log.i(LOG_TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(LOG_TAG, loadAdError.getMessage());
                            adMobInterstitial = null;
                        }
                    });
        }
    }

    @Override
    public boolean isReplay() { return mReplay; }

    /**
     * Highlights the given player's column with that player's colour and white text and resets
     * every other column to a transparent background and card-colour text. With one player nothing
     * happens.
     */
    @Override
    public void nextPlayer(int pIndexOldPlayer) {
        if (mPlayersNumber > 1) {
            int cardsColor = ColorUtils.getColor(this, "cardsColor");
            int whiteColor = getResources().getColor(R.color.white);
            LinearLayout gameInfo = (LinearLayout) findViewById(R.id.game_info);

            for (int i = 1; i <= mPlayersNumber; i++) {
                if (i != pIndexOldPlayer) {
                    gameInfo.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);

                    ((TextView) gameInfo.getChildAt(i).findViewById(R.id.timer)).setTextColor(cardsColor);
                    ((TextView) gameInfo.getChildAt(i).findViewById(R.id.attempts)).setTextColor(cardsColor);
                    ((TextView) gameInfo.getChildAt(i).findViewById(R.id.pairs)).setTextColor(cardsColor);
                }
            }

            // In LIMITED_STEPS the countdown takes the active player's colour and, outside a
            // replay, shows max minus the manager's attempts.
            if (countDownView != null && mGameMode == LIMITED_STEPS) {
                countDownView.setColor(getResources().getIntArray(R.array.player_colors)[pIndexOldPlayer - 1]);
                if (!isReplay()) {
                    countDownView.setValue(countDownView.getMaxValue() - mManager.getAttempts(), true, 0);
                }
            }

            gameInfo.getChildAt(pIndexOldPlayer).setBackgroundColor(getResources().getIntArray(R.array.player_colors)[pIndexOldPlayer - 1]);

            ((TextView) gameInfo.getChildAt(pIndexOldPlayer).findViewById(R.id.timer)).setTextColor(whiteColor);
            ((TextView) gameInfo.getChildAt(pIndexOldPlayer).findViewById(R.id.attempts)).setTextColor(whiteColor);
            ((TextView) gameInfo.getChildAt(pIndexOldPlayer).findViewById(R.id.pairs)).setTextColor(whiteColor);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * Reached for the clip animation and, in adventure mode, for gameModeNotifAnimation. Adventure
     * rounds start only when the notification's last stage ends; otherwise the first end while
     * animationOpen is set starts the round. Clearing animationOpen afterwards stops later
     * notifications, such as the one from the retry button, from starting a second round.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (mAdventure) {
            if (!animationOpen)
                return;
            if (gameModeNotifAnimation == null || animation != gameModeNotifAnimation)
                return;
        } else {
            if (!animationOpen)
                return;
        }

        startNewGame(mLevelNumber);
        animationOpen = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * During a running round Back pauses with a dialog; otherwise it leaves to the menu.
     */
    @Override
    public void onBackPressed() {
        if(mGameIsRunning) {
            setOnPause();
        } else {
            backToMenu();
        }
    }

    /**
     * Stops the clock, hides the dialog and, after 500 ms plus a second per speed factor (1500 ms
     * at factor 1), starts the next level, highlights player 1 and refills the steps countdown.
     * mReplay stays set until then so countdown updates skip their animations. The mode
     * notification and highlighter cancel run at once.
     */
    @Override
    public void onClickNextLevel() {
        mReplay = true;
        if (mGameMode != REMEMBER_ALL)
            this.mManager.pauseStopWatch();
        else
            this.mAManager.pauseStopWatch();

        hideDialog();
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNewGame(mLevelNumber + 1);
                        nextPlayer(1);
                        if (mGameMode == LIMITED_STEPS) {
                            countDownView.setValue(countDownView.getMaxValue());
                            countDownView.postInvalidate();
                        }

                        mReplay = false;
                    }
                }, (long) (500 + animSpeedFactor * 1000));
        getCoordinatesAndStartNotif(R.id.btn_next);

        cancelHighlighter();
    }

    /**
     * Like onClickNextLevel but replays the same level: cards are removed first and the rebuild
     * waits 1000 ms plus a second per speed factor, 2000 ms at factor 1.
     */
    @Override
    public void onClickRetry() {
        mReplay = true;
        initGridLayoutAnimation(false);

        if (mGameMode != REMEMBER_ALL)
            this.mManager.pauseStopWatch();
        else
            this.mAManager.pauseStopWatch();

        hideDialog();
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNewGame(mLevelNumber);
                        nextPlayer(1);

                        mReplay = false;
                    }
                }, (long) (1000 + animSpeedFactor * 1000));

        // The header best score is refreshed right away, since the finished round may have set a
        // new one.
        updateHighscore();

        getCoordinatesAndStartNotif(R.id.btn_retry);

        cancelHighlighter();
    }

    /**
     * Only re-fits the grid: landscape swaps columns and rows for alignment while the stored
     * columns and rows stay as they are; orientations other than landscape and portrait are
     * ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        int newColumns, newRows;
        switch(orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                newColumns = rows;
                newRows = columns;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                newColumns = columns;
                newRows = rows;
                break;
            default:
                return;
        }

        alignGridView(newColumns, newRows);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // pick it up.
        sharedPref = getSharedPreferences( "preferences", Context.MODE_PRIVATE );
        int theme = sharedPref.getInt("appTheme", R.style.AppTheme_Dark);
        setTheme(theme);

        int backgroundColor = getTheme().obtainStyledAttributes(new int[] {
                R.attr.backgroundColor
        }).getColor(0, getResources().getColor(R.color.base_light_game_background));
        // A stored background colour overrides the theme's.
        backgroundColor = sharedPref.getInt("backgroundColor", backgroundColor);
        getWindow().getDecorView().setBackgroundColor(backgroundColor);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        Intent intent = getIntent();

        // Intent extras pick the round; absent extras mean level 0, one player, mode 0, no
        // adventure and pack 0.
        mLevelNumber = intent.getIntExtra("levelNumber", 0);
        mPlayersNumber = intent.getIntExtra("players", 1);
        mGameMode = intent.getIntExtra("gameMode", 0);
        mAdventure = intent.getBooleanExtra("adventure", false);
        mThemePackIndex = intent.getIntExtra("mThemePackIndex", 0);
        Log.d(LOG_TAG, "oncreate mThemePackIndex = " + mThemePackIndex);
        mAdventureLevel = intent.getIntExtra("adventureLevel", 0);
        mNotifColor = intent.getIntExtra("notifColor",
                ColorUtils.getOppositeColor(ColorUtils.getColor(this, "cardsColor")));
        float buttonWidth = intent.getFloatExtra("buttonWidth", -1.f);
        int cX = intent.getIntExtra("animFromX", getResources().getDisplayMetrics().widthPixels / 2);
        int cY = intent.getIntExtra("animFromY", getResources().getDisplayMetrics().heightPixels / 2);

        animSpeedFactor = sharedPref.getFloat("animSpeedFactor", getResources().getDimension(R.dimen.stock_speed_factor));
        // Delay for the first countdown update, growing with level: speed factor 1 at level 4
        // gives 0.2 * 3 * 4 * 1000 + 300 = 2700 ms.
        mInitCountDownDelay = (int) (animSpeedFactor * 0.2f * 3 * mLevelNumber * 1000 + 300);

        initGameInfoLayout();

        mActivityContainer = (RelativeLayout) findViewById(R.id.game_activity_container);

        mAnimationForegroundContainer = (MaskedRelativeLayout) findViewById(R.id.animation_foreground_container);
        mAnimationForeground = (ImageView) findViewById(R.id.animation_foreground);
        // The static screenshot becomes the foreground that the clip animation opens over; the
        // field is cleared once it is handed to the view.
        if (screenshotDrawable == null) {
            screenshotDrawable = new BitmapDrawable(StaticStorage.screenshot);
        }
        if (mAnimationForeground != null) {
            mAnimationForeground.setImageDrawable(screenshotDrawable);
        }
        screenshotDrawable = null;

        // The circle starts at the point the caller passed, defaulting to the screen centre, and
        // the activity listens for its end.
        clipAnimation = new InversedCircularClipAnimation(mActivityContainer);
        clipAnimation.addView(mAnimationForegroundContainer, mAnimationForegroundContainer);
        clipAnimation.mCircleX = cX;
        clipAnimation.mCircleY = cY;
        clipAnimation.mAnimator.setDuration((long) (getResources().getInteger(R.integer.circular_animation_duration) * animSpeedFactor));
        clipAnimation.mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        clipAnimation.addListener(this);

        Drawable bgPattern = getResources().getDrawable(ColorUtils.getBgPatternId(this));
        ImageView patternLayout = (ImageView) findViewById(R.id.bg_patter);
        if (patternLayout != null) {
            patternLayout.setBackgroundDrawable(bgPattern);
        }

        timerTv = (TextView) findViewById(R.id.timer);
        if (mGameMode == LIMITED_STEPS) {
            ((TextView) findViewById(R.id.attempts)).setText(Integer.toString(steps));
        }
        // The banner setup is deferred 1.5 s and happens only when banners are enabled.
        adMobBannerOn = SharedPrefManager.GetInstance().GetAdBannerState(getApplicationContext());
        if (adMobBannerOn) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAdBanners();
                }
            }, 1500);
        }

        // A fresh launch plays the opening clip, sized 48 dp taller than the screen, and the round
        // starts when it ends; a recreated activity starts the round at once.
        if (savedInstanceState == null) {
            animationOpen = true;
            clipAnimation.start(
                    true,
                    0,
                    0,
                    getResources().getDisplayMetrics().widthPixels,
                    (int)(getResources().getDisplayMetrics().heightPixels + 48 * getResources().getDisplayMetrics().density),
                    null
            );
        } else {
            startNewGame(mLevelNumber);
        }
        // In adventure mode this runs the mode notification from the launch point, and its end
        // starts the round.
        playGameModeNotification(cX, cY, mGameMode, buttonWidth, mNotifColor);

        analytics();
    }

    /**
     * Used when the countdown animation starts without a sound manager.
     */
    @Override
    public androidx.loader.content.Loader<String> onCreateLoader(int id, Bundle args) {
        return new AsyncLoader(this);
    }

    /**
     * Stops the clock, releases the banner and drops any cached card images before the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (mManager != null) {
            mManager.pauseStopWatch();
        }

        if (adView != null) {
            adView.destroy();
        }

        if (cardsDrawablesList != null) {
            cardsDrawablesList.clear();
            cardsDrawablesList = null;
        }

        super.onDestroy();
    }

    /**
     * The first card touch starts the round's clock for the active mode.
     */
    @Override
    public void onFirstTouch() {
        mGameIsRunning = true;

        if (mGameMode != REMEMBER_ALL) {
            if (mManager != null) {
                mManager.startStopWatch();
            }
        } else {
            if (mAManager != null) {
                mAManager.startStopWatch();
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) { }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<String> loader, String data) {
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<String> loader) { }

    /**
     * Pauses the banner and the matching-mode clock; the remember-mode clock is paused only if
     * running and remembered for onResume.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        if (mManager != null) {
            mManager.pauseStopWatch();
        }
        // The remember-mode clock runs on its own, not only while mGameIsRunning.
        mAStopWatchPaused = mAManager != null && mAManager.isStopWatchRunning();
        if (mAStopWatchPaused) {
            mAManager.pauseStopWatch();
        }
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Restored state means fragment transactions are allowed again.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        instanceStateSaved = false;
    }

    /**
     * The stopwatch resumes only if the game is running and not paused by the dialog, and the
     * remember-mode clock if onPause stopped it. A leftover message is removed only when neither
     * of the first two is the case.
     */
    @Override
    public void onResume() {
        super.onResume();
        instanceStateSaved = false;

        if (adView != null) {
            adView.resume();
        }


        if (mGameIsRunning && !mGamePaused) {
            if (mManager != null) {
                mManager.startStopWatch();
            }
        }
        if (mAStopWatchPaused) {
            mAStopWatchPaused = false;
            mAManager.startStopWatch();
        }

        if (!mGameIsRunning && !mGamePaused) {
            MessageFragment messageFragment = (MessageFragment) getFragmentManager().findFragmentByTag("message");
            if (messageFragment != null) { messageFragment.remove(); }
        }

        // The sound manager reference is refreshed from the application on every resume.
        sManager = SoundApp.getAppInstance().getSoundManager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    /**
     * Remember mode rebuilds the grid already visible, since its fade-in is started elsewhere.
     */
    @Override
    public void populateGridRemember(int columns, int rows) {
        populateGrid(columns, rows, true);
    }

    @Override
    public void removeButton(int position) {
        mButtons.get(position).removeButton();
    }

    /**
     * Marks the player as retired in the attempts field for LIMITED_STEPS or in the timer
     * otherwise, and removes that column's highlight.
     */
    @Override
    public void retirePlayer(int pIndexPlayer) {
        int timeviewId = (mGameMode == LIMITED_STEPS) ? R.id.attempts : R.id.timer;
        int cardsColor = ColorUtils.getColor(this, "cardsColor");
        LinearLayout gameInfo = ((LinearLayout) findViewById(R.id.game_info));
        ((TextView) gameInfo.getChildAt(pIndexPlayer).findViewById(timeviewId)).setText(getResources().getString(R.string.retired));
        gameInfo.getChildAt(pIndexPlayer).setBackgroundColor(Color.TRANSPARENT);
        ((TextView) gameInfo.getChildAt(pIndexPlayer).findViewById(R.id.timer)).setTextColor(cardsColor);
        ((TextView) gameInfo.getChildAt(pIndexPlayer).findViewById(R.id.attempts)).setTextColor(cardsColor);
        ((TextView) gameInfo.getChildAt(pIndexPlayer).findViewById(R.id.pairs)).setTextColor(cardsColor);
    }

    @Override
    public void revealButton(int position) {
        mButtons.get(position).revealButton();
    }

    /**
     * Scores the round for each player from the manager's bundle, storing score_player_i and
     * coins; level is 1-based, so arrays are read at level - 1. Single-player scores are saved as
     * best scores, the first win of the last level shows a one-time message, and a signed-in
     * player's score goes to the leaderboard. Returns the bundle for the dialog.
     */
    public Bundle scoreCount(int level) {
        achievementsUnlocker(level);
        // Stops any pending timer updates before scoring.
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }

        Bundle previousData = new Bundle();
        // Without a manager the empty bundle is used, so every per-player value reads as 0.
        if (mGameMode != REMEMBER_ALL) {
            if (mManager != null) {
                previousData = mManager.getGameData();
            }
        } else {
            if (mAManager != null) {
                previousData = mAManager.getGameData();
            }
        }

        int[] timeChallenge = getResources().getIntArray(R.array.time_challenge_entries);
        int[] limitedSteps = getResources().getIntArray(R.array.limited_steps_entries);
        int[] min_score = getResources().getIntArray(R.array.min_score_entries);
        int[] max_score = getResources().getIntArray(R.array.max_score_entries);

        int opened_cards;
        int time;
        int attempts;

        int game_score = 0;
        for (int i = 1; i <= mPlayersNumber; i++) {
            time = previousData.getInt("time_player_" + i);
            opened_cards = previousData.getInt("opened_cards_player_" + i);
            attempts = previousData.getInt("attempts_player_" + i);

            double score;
            int game_bonus;

            int levelIndex = level - 1;
            int score_min = min_score[levelIndex];
            int score_max = max_score[levelIndex];

            switch (mGameMode) {
                case TIME_CHALLENGE:
                    // Single player: (score_max + bonus) / (attempts + level + timeLeft) *
                    // score_min; with 100, 0, 10, 2 and 8 that is 100 / 20 = 5, times a minimum of
                    // 10 gives 50, which at chance 20 earns 10 coins.
                    int timeLeft = timeChallenge[levelIndex] - time;
                    if (mPlayersNumber == 1) {
                        game_bonus = previousData.getInt("bonus_player_" + i);
                        score = score_max + game_bonus;
                        score = score / (attempts + level + timeLeft);
                        score = score * score_min;
                    } else {
                        // Multiplayer: 13 points per opened card plus the time left modulo the
                        // limit, so 4 cards with 25 s left of 60 give 52 + 25 = 77.
                        score = opened_cards * 13 + timeLeft % timeChallenge[levelIndex];
                    }
                    coinsCounting(20, score, i, previousData);
                    game_score = (int) score;
                    break;
                case LIMITED_STEPS:
                    if (mPlayersNumber == 1) {
                        // The steps table is read at mLevelNumber, the same index as level - 1
                        // when called from showGameOverDialog; the remainder is also stored in
                        // steps.
                        steps = limitedSteps[mLevelNumber] - attempts;

                        game_bonus = previousData.getInt("bonus_player_" + i);
                        score = (double)(game_bonus + score_max + steps)
                                / (time + attempts + level) * score_min;
                    } else {
                        // Multiplayer: steps left modulo the limit plus 7 per opened card; a limit
                        // of 30, 12 attempts and 6 cards give 18 + 42 = 60.
                        score = (limitedSteps[levelIndex] - attempts) % limitedSteps[levelIndex];
                        score = opened_cards * 7 + score;
                    }
                    coinsCounting(20, score, i, previousData);
                    game_score = (int) score;
                    break;
                case REMEMBER_ALL:
                    // (attempts + half of score_max) / (level + time), then times half of
                    // score_min; coins are counted on the truncated score at chance 10.
                    score = attempts + (0.5f * score_max);

                    score = score / (level + time);
                    game_score = (int) (score * score_min * 0.5);
                    coinsCounting(10, game_score, i, previousData);
                    break;
                default:
                    float points;
                    if (mPlayersNumber == 1) {
                        // Single player: pairs * score_max * level / (attempts * level), in which
                        // level cancels. A 4 by 3 grid has 6 pairs; finding them in 6 attempts
                        // gives exactly score_max and earns the bonus, while more attempts fall
                        // below and get none.
                        float max_score_count = columns * rows / 2.f;
                        game_bonus = previousData.getInt("bonus_player_" + i);
                        points = max_score_count * score_max * level / (attempts * level);
                        if (points >= score_max) {
                            points += game_bonus;
                        }
                    } else {
                        points = opened_cards;
                    }

                    coinsCounting(10, points, i, previousData);
                    game_score = (int) points;
                    break;
            }

            // game_score holds the last player's score after the loop, which is the only player in
            // the single-player case saved below.
            previousData.putInt("score_player_" + i, game_score);
        }

        if (mPlayersNumber == 1) {
            saveScore(Prefs.GAME_MODE_PREF_NAMES[mGameMode], game_score);
        }

        if (sharedPref.contains("wonTheGame")) {
            wonTheGame = sharedPref.getInt("wonTheGame", 0);
        }
        // The one-time message is shown for level index 11 outside adventure or for the last
        // adventure level, and only while wonTheGame is 0; it is persisted before the message
        // opens.
        if ((!mAdventure && mLevelNumber == 11 ||
                mAdventure && mAdventureLevel == getResources().getStringArray(R.array.adventure_levels).length - 1) &&
                wonTheGame == 0) {
            wonTheGame = 1;
            SharedPreferences.Editor ed = sharedPref.edit();
            ed.putInt("wonTheGame", wonTheGame);
            ed.apply();
            MessageFragment.newInstance(this, getResources().getString(R.string.end_game_dialog), 0)
                    .setTitle(getResources().getString(R.string.end_game_title))
                    .setClickListener(new MessageFragment.IMessageButtonsClickListener() {
                        @Override
                        public void onPositiveClick(MessageFragment dialog) {
                            if (dialog != null) { dialog.remove(); }
                        }

                        @Override
                        public void onNegativeClick(MessageFragment dialog) {
                            if (dialog != null) { dialog.remove(); }
                        }

                        @Override
                        public void OnNeutralClick(MessageFragment dialog) {
                            if (dialog != null) { dialog.remove(); }
                        }
                    })
                    .setNegativeLabel(null)
                    .setPositiveLabel(null)
                    .setNeutralLabel(null)
                    .show();
        }

        // Leaderboard submission happens only when signed in.
        if (isSignedIn()) {
            addScoreToLeaderboard();
        }

        return previousData;
    }

    /**
     * LIMITED_STEPS shows steps remaining rather than attempts and stores them in steps: a limit
     * of 20 after 7 attempts shows "13".
     */
    @Override
    public void setAttemptsText(int pAttemptsCount, int pPlayerIndex) {
        ((TextView) ((LinearLayout) findViewById(R.id.game_info)).getChildAt(pPlayerIndex).findViewById(R.id.attempts))
                .setText((mGameMode == LIMITED_STEPS)
                        ? Integer.toString(steps = getResources().getIntArray(R.array.limited_steps_entries)[mLevelNumber] - pAttemptsCount)
                        : Integer.toString(pAttemptsCount));
    }

    /**
     * Only the time and steps modes use the countdown. Time values are compared at 100 times their
     * size against the view's maximum, and a multiplayer value equal to that maximum is applied
     * only for player 1, so resets for other players leave the view as it is. Only the first
     * update after initCountDownView is delayed, and replays skip the animation.
     */
    @Override
    public void setCountDownValue(int pPlayerIndex, int pValue) {
        if (mGameMode == TIME_CHALLENGE || mGameMode == LIMITED_STEPS)  {
            boolean initAnimation = !mReplay;
            int coeff = mGameMode == TIME_CHALLENGE ? 100 : 1;
            int delay = mInitCountDown ? mInitCountDownDelay : 0;

            if (mPlayersNumber > 1) {
                int color = getResources().getIntArray(R.array.player_colors)[pPlayerIndex - 1];
                int scaledValue = coeff * pValue;
                if ((scaledValue == countDownView.getMaxValue() && pPlayerIndex == 1) || scaledValue != countDownView.getMaxValue()) {
                    countDownView
                            .setColor(color)
                            .setValue(pValue, initAnimation, delay);
                }
            } else {
                countDownView.setValue(pValue, initAnimation, delay);
            }
            mInitCountDown = false;
        }
    }

    /**
     * Blocks cards, stops the clock and countdown animation and shows the pause message. Resume
     * restarts only a still-running round and reactivates columns * rows cards; Leave goes back to
     * the menu.
     */
    public void setOnPause() {
        mGamePaused = true;
        if (countDownView != null)
            countDownView.pauseAnimation();

        deactivateButtons();
        if (mGameMode != REMEMBER_ALL)
            mManager.pauseStopWatch();
        else
            mAManager.pauseStopWatch();

        MessageFragment.newInstance(this, R.string.game_is_paused_dialog, 0)
                .setTitle(R.string.game_is_paused_title)
                .setClickListener(new MessageFragment.IMessageButtonsClickListener() {
                    @Override
                    public void onPositiveClick(MessageFragment dialog) {
                        if (mGameIsRunning) {
                            if (mGameMode != REMEMBER_ALL)
                                mManager.startStopWatch();
                            else
                                mAManager.startStopWatch();
                            for (int i = 0; i < columns * rows; i++) {
                                mButtons.get(i).activateButton();
                            }
                            mGamePaused = false;
                        }
                        if (dialog != null) { dialog.remove(); }
                    }

                    @Override
                    public void onNegativeClick(MessageFragment dialog) {
                        backToMenu();
                        if (dialog != null) { dialog.remove(); }
                    }

                    @Override
                    public void OnNeutralClick(MessageFragment dialog) {
                        if (dialog != null) { dialog.remove(); }
                    }
                })
                .setNegativeLabel(R.string.leave)
                .setPositiveLabel(R.string.resume)
                .setNeutralLabel(null)
                .show();
    }

    /**
     * Pair counts are shown only in the multiplayer bar, which has a pairs field per player.
     */
    @Override
    public void setPairsText(int pPairs, int pPlayerIndex) {
        if (mPlayersNumber > 1) {
            ((TextView) ((LinearLayout) findViewById(R.id.game_info)).getChildAt(pPlayerIndex).findViewById(R.id.pairs))
                    .setText(Integer.toString(pPairs));
        }
    }

    /**
     * Zero-pads both parts, so 3 minutes 7 seconds shows as "03:07"; a missing timer view for that
     * player is skipped.
     */
    @Override
    public void setStopWatchText(int pPlayerIndex, int pMinutes, int pSeconds) {
        TextView timerTextView = (TextView) ((LinearLayout) findViewById(R.id.game_info)).getChildAt(pPlayerIndex).findViewById(R.id.timer);

        String strMinutes = Integer.toString(pMinutes);
        String strSeconds = Integer.toString(pSeconds);

        if (strMinutes.length() == 1)
            strMinutes = "0" + strMinutes;

        if (strSeconds.length() == 1)
            strSeconds = "0" + strSeconds;

        if (timerTextView != null)
            timerTextView.setText(strMinutes + ":" + strSeconds);
    }

    /**
     * Ends the round at once and stops the clock, then after a delay builds the dialog data and
     * shows GameDialogFragment. Type 1 plays sound 12, waits for the card animation and reuses the
     * manager's bundle unscored; type 0 plays sound 15; every type other than 1 goes through
     * scoreCount with the 1-based level. Any other delay is 100 ms.
     */
    @Override
    public void showGameOverDialog(final int pDialogType) {
        mGameIsRunning = false;
        super.activityFocused = true;

        if (mGameMode != REMEMBER_ALL) {
            if (mManager != null) {
                mManager.pauseStopWatch();
            }
        } else {
            if (mAManager != null)
                mAManager.pauseStopWatch();
        }

        mLastDialogType = pDialogType;
        if (pDialogType == 1)
            SoundApp.getAppInstance().getSoundManager().playSound(12);

        long delay = 100;
        if (pDialogType == 1) {
            delay = calcGridLayoutAnimDelay();
        }
        if (pDialogType == 0)
            SoundApp.getAppInstance().getSoundManager().playSound(15);
        final Context context = this;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After onSaveInstanceState a fragment commit throws IllegalStateException, so the
                // dialog is skipped in that state and when the activity is already destroyed.
                if (context != null && !instanceStateSaved) {
                    if (((Activity) context).isDestroyed()) { return; }

                    int levelNumber = mLevelNumber + 1;
                    Bundle data;
                    if (pDialogType != 1) {
                        data = scoreCount(levelNumber);
                    } else {
                        if (mGameMode != REMEMBER_ALL)
                            data = mManager.getGameData();
                        else
                            data = mAManager.getGameData();
                    }

                    data.putInt("dialog_type", pDialogType);

                    gameDialogFragment = GameDialogFragment.newInstance(data);
                    gameDialogFragment.setParentGameActivity((GameActivity) context);
                    try {
                        // Any dialog still under the tag is removed first so only one is shown;
                        // the new one replaces the container content and joins the back stack
                        // under the same tag.
                        if (getFragmentManager().findFragmentByTag(TAG_GAME_DIALOG) != null) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .remove(getFragmentManager().findFragmentByTag(TAG_GAME_DIALOG)).commit();
                        }

                        getFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.animator.message_in,
                                        R.animator.message_out)
                                .replace(R.id.dialog_container, gameDialogFragment, TAG_GAME_DIALOG)
                                .addToBackStack(TAG_GAME_DIALOG)
                                .commit();

                    } catch (Exception err) {
                        Log.e(LOG_TAG, "Exception on remove()");
                        err.printStackTrace();
                    }

                    // The countdown is reset with animation: the time mode passes minus one
                    // hundredth of the maximum, matching its 100 times scale, and the steps mode
                    // passes the maximum.
                    switch (mGameMode) {
                        case TIME_CHALLENGE:
                            countDownView.setValue(-countDownView.getMaxValue() / 100, true, 0);
                            break;
                        case LIMITED_STEPS:
                            countDownView.setValue(countDownView.getMaxValue(), true, 0);
                            break;
                        default:
                            break;
                    }
                }
            }
        }, delay);

        // The interstitial follows the banner flag, which initAdBanners clears when there is no
        // network or the banner fails to load.
        if (adMobBannerOn) {
            displayAdMobInterstitial();
        }
    }

    /**
     * Keeps the highlighter so retry and next level can cancel it, and marks the activity as
     * unfocused.
     */
    @Override
    public void startNewRecordHighlighter(View view, int x, int y) {
        mNewRecordHighlighter = newHighlighter(view, x, y);
        super.activityFocused = false;
    }

    /**
     * Reads the best score for the 1-based level and mode name from a new database handler and
     * shows it only when non-zero, so a level never finished keeps the layout's text.
     */
    public void updateHighscore() {
        TextView highscoreTextView = (TextView) findViewById(R.id.header_highscore);
        db = new DatabaseHandler(this);
        String[] game_modes = getResources().getStringArray(R.array.game_mode_entries);
        int levelScore = db.getLevelBestScore(mLevelNumber + 1, game_modes[mGameMode]);
        if (levelScore != 0 && highscoreTextView != null) {
            highscoreTextView.setText(String.valueOf(levelScore));
        }
    }

    /**
     * Attached to the grid fade-in: the start plays sound 11, or starts the loader when no sound
     * manager exists yet, and the end begins the REMEMBER_ALL preview of every card.
     */
    private Animation.AnimationListener countDownAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (SoundApp.getAppInstance().getSoundManager() != null) {
                SoundApp.getAppInstance().getSoundManager().playSound(11);
            } else {
                getSupportLoaderManager().initLoader(0, null, GameActivity.this);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mGameMode == REMEMBER_ALL) {
                mAManager.previewCards(rows * columns);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
