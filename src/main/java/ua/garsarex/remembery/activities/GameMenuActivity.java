/*
 * Launches as the main menu: it reads the private "preferences" file first so the stored theme is
 * applied before the layout inflates, then builds the mode spinner, the level-card grid and the
 * theme-pack pager, and lets the AsyncLoader run behind a CircleLoader before showing the menu.
 * Almost all state lives in shared preferences (mode, opened and completed levels, adventure
 * stars, coins, the opened-pack bit mask, the pack used in play), and every screen part is rebuilt
 * from there after a mode change, a pack purchase or a return from GameActivity. A level tap draws
 * the menu into StaticStorage.screenshot and starts GameActivity for a result, passing the level,
 * mode, players, pack and the tapped view's centre. Buying the full game through BillingDataSource
 * marks every pack as opened, while single packs are bought with coins at a price that doubles
 * with each pack owned.
 */
package ua.garsarex.remembery.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import ua.garsarex.remembery.AdapterViewICS;
import ua.garsarex.remembery.Analytics;
import ua.garsarex.remembery.AsyncLoader;
import ua.garsarex.remembery.DatabaseHandler;
import ua.garsarex.remembery.R;
import ua.garsarex.remembery.SharedPrefManager;
import ua.garsarex.remembery.SpinnerICS;
import ua.garsarex.remembery.TypefacedArrayAdapter;
import ua.garsarex.remembery.animation.InversedCircularClipAnimation;
import ua.garsarex.remembery.fragments.AppsPromoDialogFragment;
import ua.garsarex.remembery.fragments.ColorPickerFragment;
import ua.garsarex.remembery.fragments.MessageFragment;
import ua.garsarex.remembery.fragments.PurchaseDialogFragment;
import ua.garsarex.remembery.fragments.SettingsFragment;
import ua.garsarex.remembery.fragments.ThemeFragment;
import ua.garsarex.remembery.interfaces.ISaveScreenshot;
import ua.garsarex.remembery.utils.BillingDataSource;
import ua.garsarex.remembery.utils.ColorUtils;
import ua.garsarex.remembery.utils.Prefs;
import ua.garsarex.remembery.utils.StaticStorage;
import ua.garsarex.remembery.utils.Utils;
import ua.garsarex.remembery.widgets.AdventureLevelCard;
import ua.garsarex.remembery.widgets.CircleLoader;
import ua.garsarex.remembery.widgets.LevelCard;
import ua.garsarex.remembery.widgets.MaskedRelativeLayout;

/**
 * The launcher and main menu. It loads the sounds while a CircleLoader turns, then shows coins
 * and score, the game mode and players, the level cards of the mode and the theme packs, and
 * starts GameActivity for a level.
 */
public class GameMenuActivity extends SocialActivity implements ISaveScreenshot,
        ColorPickerFragment.OnFragmentInteractionListener, AdapterViewICS.OnItemSelectedListener,
        LoaderManager.LoaderCallbacks<String> {

    /**
     * Request code for GameActivity; onActivityResult ignores any result that carries another
     * code.
     */
    private static final int GAME_REQUEST = 1;
    /**
     * changePlayers wraps at this count, so the player number cycles 1, 2, 3, 4, 1.
     */
    private static final int MAX_PLAYERS = 4;
    /**
     * The rating message comes on every fifth launch until the player rates the game.
     */
    private static final int RATE_LAUNCHES = 5;
    /**
     * Used both as the settings fragment's tag and as its back stack name, so the back stack
     * listener can find the fragment and closeColorPicker can pop back to exactly that entry.
     */
    private static final String SETTINGS_TAG = "settings";

    /**
     * The default mask of opened packs: bit 0, the first pack of packs_id.
     */
    public static int themesOpenedIndex = 1;
    /**
     * Set from the "settingsScrollY" extra in onCreate, 0 when absent.
     */
    public int mSettingsScrollViewY;
    public InversedCircularClipAnimation clipAnimation;

    /**
     * Opened at the start of onCreate; every method below reads and writes game state through it.
     */
    private SharedPreferences sharedPref;
    /**
     * Ranges over 1..MAX_PLAYERS and is sent to GameActivity as "players".
     */
    private int mPlayers = 1;
    /**
     * Indexed by level position; replaced whenever fillLevelCards runs, so it always matches the
     * current mode.
     */
    private LevelCard[] mLevelCards;
    /**
     * Filled lazily by the pager's getItem, so pages not yet created are still null;
     * initThemesPager replaces the whole array.
     */
    private ThemeFragment[] mThemePages;
    private ViewPager mThemesPager;
    /**
     * Only assigned on a normal launch; after a theme change it stays null and onLoadFinished
     * skips its animation.
     */
    private CircleLoader mCircleLoader;
    private BillingDataSource mBillingDataSource;

    /**
     * Shared by the rating and sound dialogs: whichever button is pressed, the dialog is only
     * removed and nothing is stored.
     */
    private final MessageFragment.IMessageButtonsClickListener mCloseListener =
            new MessageFragment.IMessageButtonsClickListener() {
                @Override
                public void onNegativeClick(MessageFragment dialog) {
                    dialog.remove();
                }

                @Override
                public void onPositiveClick(MessageFragment dialog) {
                    dialog.remove();
                }

                @Override
                public void OnNeutralClick(MessageFragment dialog) {
                    dialog.remove();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sharedPref = getSharedPreferences("preferences", MODE_PRIVATE);
        // The theme has to be set before super.onCreate and setContentView, otherwise the views
        // would inflate with the manifest theme instead of the stored one.
        setTheme(sharedPref.getInt("appTheme", R.style.AppTheme_Dark));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_menu);
        getWindow().getDecorView().setBackgroundColor(ColorUtils.getColor(this, Prefs.PREF_COLOR_BG));

        Intent intent = getIntent();
        // A theme change recreates this screen straight into settings: no loader animation, no
        // launch count and no rating prompt.
        boolean themeChange = intent.getBooleanExtra("themeChange", false);
        mSettingsScrollViewY = intent.getIntExtra("settingsScrollY", 0);
        // Colours are adapted only when a cards colour has already been stored.
        if (themeChange && sharedPref.contains(Prefs.PREF_COLOR_CARDS)) {
            ColorUtils.adaptColors(this);
        }

        String[] adventureLevels = getResources().getStringArray(R.array.adventure_levels);
        // Written only once; fillLevelCards reads a digit as that level's stars and any other
        // character, such as 'c', as 0 stars, so four levels give "0ccc".
        if (!sharedPref.contains(Prefs.PREF_ADVENTURE_LEVELS)) {
            // One character a level: the first is open with 0 stars, the others closed.
            StringBuilder levels = new StringBuilder("0");
            for (int i = 1; i < adventureLevels.length; i++) {
                levels.append('c');
            }
            sharedPref.edit().putString(Prefs.PREF_ADVENTURE_LEVELS, levels.toString()).apply();
        }

        SpinnerICS modeSpinner = (SpinnerICS) findViewById(R.id.game_mode_spinner);
        TypefacedArrayAdapter modeAdapter = TypefacedArrayAdapter.createFromResource(this,
                R.array.game_mode_spinner_entries, R.layout.settings_simple_spinner_dropdown_item,
                null, Typeface.BOLD);
        // Rows and drop-down entries share one layout; the adapter adds the arrow only to the
        // shown row.
        modeAdapter.setDropDownViewResource(R.layout.settings_simple_spinner_dropdown_item);
        // The arrow comes from the theme's spinnerArrowSettings attribute, falling back to the
        // dark arrow when the theme does not define it.
        modeAdapter.setArrowRes(getTheme().obtainStyledAttributes(new int[]{R.attr.spinnerArrowSettings})
                .getResourceId(0, R.drawable.abc_spinner_arrow_settings_dark));
        // setAdapter first selects item 0 and the next line moves to the stored mode; selections
        // made from code never reach the listener, so onItemSelected only runs for the user's
        // picks.
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setSelection(sharedPref.getInt(Prefs.PREF_GAME_MODE, SIMPLE), false);
        modeSpinner.setOnItemSelectedListener(this);
        // The settings screen covers the menu with the background colour while it is open.
        final View settingsContainer = findViewById(R.id.settings_container);
        // Colour 0 is fully transparent, so the container is clear whenever the settings fragment
        // is absent from the manager.
        getFragmentManager().addOnBackStackChangedListener(() -> settingsContainer.setBackgroundColor(
                getFragmentManager().findFragmentByTag(SETTINGS_TAG) == null ? 0
                        : ColorUtils.getColor(this, Prefs.PREF_COLOR_BG)));
        updatePlayers();
        fillLevelCards();
        // The lifecycle callbacks are registered before the pager gets its adapter, so the views
        // of pages created from then on are seen.
        watchThemePages();
        initThemesPager();

        RelativeLayout container = (RelativeLayout) findViewById(R.id.content_container);
        MaskedRelativeLayout foreground = (MaskedRelativeLayout) findViewById(R.id.animation_foreground_container);
        clipAnimation = new InversedCircularClipAnimation(container);
        // The foreground is passed both as the view to show or hide and as the view that receives
        // the clip path.
        clipAnimation.addView(foreground, foreground);
        // Duration is the base integer times the stored speed factor, e.g. a base of 600 and a
        // factor of 0.5 give 300 ms; without a stored factor the stock_speed_factor dimension is
        // used.
        clipAnimation.mAnimator.setDuration((long) (getResources().getInteger(R.integer.circular_animation_duration)
                * sharedPref.getFloat(Prefs.PREF_ANIM_SPEED_FACTOR, getResources().getDimension(R.dimen.stock_speed_factor))));
        clipAnimation.mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Coming back with an animated launch, the saved screenshot covers the menu and the clip
        // runs over the whole screen from its middle.
        if (intent.getBooleanExtra("animatedLaunch", false) && StaticStorage.screenshot != null) {
            ((ImageView) findViewById(R.id.animation_foreground)).setImageDrawable(
                    new BitmapDrawable(getResources(), StaticStorage.screenshot));
            foreground.setVisibility(View.VISIBLE);
            clipAnimation.mCircleX = getResources().getDisplayMetrics().widthPixels / 2;
            clipAnimation.mCircleY = getResources().getDisplayMetrics().heightPixels / 2;
            clipAnimation.start(true, 0, 0, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, null);
        }

        mBillingDataSource = BillingDataSource.getInstance(getApplicationContext());
        // Observed with this activity as lifecycle owner; on a purchase the pager is rebuilt so
        // each new page reads the bought state and shows its pack opened.
        mBillingDataSource.getNewPurchase().observe(this, purchase -> {
            SharedPrefManager.GetInstance().SetGameBoughtState(true, getApplicationContext());
            SharedPrefManager.GetInstance().SetAdBannerState(false, getApplicationContext());
            findViewById(R.id.upgrade_button).setVisibility(View.GONE);
            initThemesPager();
        });
        // The initial state must be set here as well, since the observer above only fires for new
        // purchases.
        findViewById(R.id.upgrade_button).setVisibility(
                SharedPrefManager.GetInstance().GetGameBoughtState(this) ? View.GONE : View.VISIBLE);

        if (themeChange) {
            findViewById(R.id.menu_content).setVisibility(View.VISIBLE);
            openSettings(null);
        } else {
            mCircleLoader = (CircleLoader) findViewById(R.id.circle_loader);
            mCircleLoader.setVisibility(View.VISIBLE);
            mCircleLoader.setColors(ColorUtils.getColor(this, Prefs.PREF_COLOR_CARDS),
                    ColorUtils.getColor(this, Prefs.PREF_COLOR_BG));
            mCircleLoader.start();
        }
        // Counting only fresh creations keeps rotations and theme changes out of the count:
        // launches 5, 10, 15 show the prompt until PREF_NEVER_RATE is set.
        if (savedInstanceState == null && !themeChange) {
            int launchTimes = sharedPref.getInt(Prefs.PREF_LAUNCH_TIMES, 0) + 1;
            sharedPref.edit().putInt(Prefs.PREF_LAUNCH_TIMES, launchTimes).apply();
            if (launchTimes % RATE_LAUNCHES == 0 && !sharedPref.getBoolean(Prefs.PREF_NEVER_RATE, false)) {
                MessageFragment.newInstance(this, R.string.rate_message, R.layout.dialog_rating_bar)
                        .setTitle(R.string.rate_title).setNegativeLabel(R.string.later)
                        .setClickListener(mCloseListener).show();
            }
        }
        // Loader id 0 is the only loader; its result arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);
        Analytics.sendScreenAnalytics(this, R.string.analytics_menu_screen);
        createNotificationChannel(this);
        scheduleNotifications(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including after returning from other screens.
        setLocalData();
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // The returned string is not used; only the end of loading matters.
        return new AsyncLoader(this);
    }

    /**
     * The sounds are in: the loader winds down and the menu shows.
     */
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // Nothing to wind down when the loader was never shown or is already hidden, as after a
        // theme change or a second delivery.
        if (mCircleLoader == null || mCircleLoader.getVisibility() != View.VISIBLE) return;
        // The menu appears only once the loader's closing animation has ended, not when loading
        // finishes.
        mCircleLoader.setLoadAnimationListener(new CircleLoader.ILoadAnimationListener() {
            @Override
            public void onAnimationEnd() {
                mCircleLoader.setVisibility(View.GONE);
                findViewById(R.id.menu_content).setVisibility(View.VISIBLE);
                setLocalData();
            }
        }).endAnimation();
    }

    /**
     * Nothing is held from the loader's data, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<String> loader) { }

    /**
     * Level cards of the stored mode: completed, opened or locked from the mode's
     * _completedLevels / _openedLevels; in adventure mode one card per adventure_levels entry
     * with its stars.
     */
    private void fillLevelCards() {
        int mode = sharedPref.getInt(Prefs.PREF_GAME_MODE, SIMPLE);
        String modeName = getResources().getStringArray(R.array.game_mode_entries)[mode];
        // Defaults mean a fresh mode has level 0 open and none completed: with opened 3 and
        // completed 1, cards 0 and 1 show completed, 2 and 3 opened, the rest locked.
        int opened = sharedPref.getInt(modeName + "_openedLevels", 0);
        int completed = sharedPref.getInt(modeName + "_completedLevels", -1);
        String stars = sharedPref.getString(Prefs.PREF_ADVENTURE_LEVELS, "");
        // Adventure has one card per adventure_levels entry; the other modes have one card per
        // columns entry.
        int count = mode == ADVENTURE ? getResources().getStringArray(R.array.adventure_levels).length
                : getResources().getIntArray(R.array.columns).length;
        float cardWidth = getResources().getDimension(R.dimen.game_menu_levels_grid_column_width);
        // Closed after the loop; each card's best score is looked up by level number i + 1, while
        // card positions start at 0.
        DatabaseHandler db = new DatabaseHandler(this);

        GridLayout grid = (GridLayout) findViewById(R.id.levels_grid);
        // Old cards are removed because this runs again on every mode change and after each game.
        grid.removeAllViews();
        mLevelCards = new LevelCard[count];
        for (int i = 0; i < count; i++) {
            LevelCard card;
            if (mode == ADVENTURE) {
                // Guards against a stars string shorter than the level list, which reads as 0
                // stars.
                int star = i < stars.length() && Character.isDigit(stars.charAt(i))
                        ? Character.getNumericValue(stars.charAt(i)) : 0;
                card = new AdventureLevelCard(this, i, cardWidth, star);
            } else {
                card = new LevelCard(this, i, db.getLevelBestScore(i + 1, modeName));
            }
            card.init();
            // Adventure never shows the completed state; its progress is carried by the stars
            // instead.
            if (i <= completed && mode != ADVENTURE) {
                card.showCompletedLevel();
            } else if (i <= opened) {
                card.showOpenedLevel();
            } else {
                card.lockLevel();
            }
            mLevelCards[i] = card;
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Cards are square, one column width on each side.
            params.width = params.height = (int) cardWidth;
            grid.addView(card, params);
        }
        db.close();
    }

    /**
     * The pager of packs in packs_order; a pack counts as opened when its bit is set in the
     * opened mask or the game is bought.
     */
    private void initThemesPager() {
        // Creates a new adapter each time, so pages created afterwards read the current opened
        // state.
        final String[] packsOrder = getResources().getStringArray(R.array.packs_order);
        mThemePages = new ThemeFragment[packsOrder.length];
        mThemesPager = (ViewPager) findViewById(R.id.themes_pager);
        // Only the current page is resumed; the others stay started.
        mThemesPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                ThemeFragment page = new ThemeFragment();
                Bundle args = new Bundle();
                args.putInt("position", position);
                // The opened flag is fixed when the page is created, so a page made before a
                // purchase keeps the old value until the pager is rebuilt.
                args.putBoolean("themeIsOpened", isPackOpened(packIndex(position)));
                page.setArguments(args);
                mThemePages[position] = page;
                return page;
            }

            @Override
            public int getCount() {
                return packsOrder.length;
            }
        });
    }

    /**
     * A pack page shows its price and opens for coins while locked; an opened page drops its lock.
     */
    private void watchThemePages() {
        // Non-recursive: only fragments of the support manager itself are watched, not their
        // children.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(@NonNull androidx.fragment.app.FragmentManager fm,
                            @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                        if (!(f instanceof ThemeFragment)) return;
                        final ThemeFragment page = (ThemeFragment) f;
                        // Pages already open hide the whole lock overlay; locked ones show their
                        // price and take clicks on the lock to buy.
                        if (page.themeIsOpened) {
                            v.findViewById(R.id.locked_container).setVisibility(View.GONE);
                        } else {
                            page.detachListener();
                            page.updatePrice();
                            v.findViewById(R.id.locked_button_container).setOnClickListener(
                                    view -> buyThemePack(page));
                        }
                    }
                }, false);
    }

    /**
     * The index in packs_id of the pack shown on the pager's page.
     */
    private int packIndex(int page) {
        // Looks up the id at packs_order[page] in packs_id, so pager order and mask bits can
        // differ.
        return Utils.indexOf(getResources().getStringArray(R.array.packs_id),
                getResources().getStringArray(R.array.packs_order)[page]);
    }

    private boolean isPackOpened(int packIndex) {
        // Bit n of the mask marks the pack at packs_id index n, e.g. mask 0b101 opens packs 0 and
        // 2.
        int mask = sharedPref.getInt(Prefs.PREF_THEMES_OPENED_INDEX, themesOpenedIndex);
        // A bought game opens every pack whatever the mask.
        return SharedPrefManager.GetInstance().GetGameBoughtState(this) || (mask & (1 << packIndex)) != 0;
    }

    /**
     * Opens a locked pack when the coins cover its price, which doubles with each opened pack.
     */
    private void buyThemePack(ThemeFragment page) {
        int packIndex = packIndex(page.mPage);
        int mask = sharedPref.getInt(Prefs.PREF_THEMES_OPENED_INDEX, themesOpenedIndex);
        // The stock price is shifted by the opened count less one: with the default mask 1 the
        // price is the stock price, with mask 0b011 and a stock of 100 it is 200.
        int price = getResources().getInteger(R.integer.stock_pack_price) << (Integer.bitCount(mask) - 1);
        int coins = sharedPref.getInt(Prefs.PREF_COINS, 0);
        // Returns with no message when the pack is already open or the coins fall short.
        if (page.themeIsOpened || coins < price) return;
        // One apply stores coins, the new mask bit and the bought pack as the one used in play, so
        // launchGame picks it up.
        sharedPref.edit().putInt(Prefs.PREF_COINS, coins - price)
                .putInt(Prefs.PREF_THEMES_OPENED_INDEX, mask | (1 << packIndex))
                .putInt(Prefs.PREF_THEMES_ADVENTURE_INDEX, packIndex).apply();
        page.openPack();
        page.attachListener();
        setLocalData();
    }

    /**
     * Starts an opened or completed level of the current mode; a locked one does not start.
     */
    public void startGame(int position, View view) {
        // A tap on the card's locked view does nothing; any other view of the card starts the
        // level.
        if (view == mLevelCards[position].mLockedLevel) return;
        launchGame(position, view);
    }

    /**
     * Plays the last opened level of the current mode with the pack of the given page.
     */
    public void startLastLevel(View view, int page) {
        int packIndex = packIndex(page);
        // The chosen page's pack becomes the one used in play before the level starts.
        sharedPref.edit().putInt(Prefs.PREF_THEMES_ADVENTURE_INDEX, packIndex).apply();
        String modeName = getResources().getStringArray(R.array.game_mode_entries)[
                sharedPref.getInt(Prefs.PREF_GAME_MODE, SIMPLE)];
        // The mode's _openedLevels value is taken as the level position, defaulting to 0.
        launchGame(sharedPref.getInt(modeName + "_openedLevels", 0), view);
    }

    private void launchGame(int position, View view) {
        int mode = sharedPref.getInt(Prefs.PREF_GAME_MODE, SIMPLE);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("players", mPlayers);
        // Defaults to pack index 0 when no pack has been chosen yet.
        intent.putExtra("mThemePackIndex", sharedPref.getInt(Prefs.PREF_THEMES_ADVENTURE_INDEX, 0));
        if (mode == ADVENTURE) {
            // An entry names the mode and the level it plays, as "mode:level".
            String[] entry = getResources().getStringArray(R.array.adventure_levels)[position].split(":");
            intent.putExtra("adventure", true);
            intent.putExtra("adventureLevel", position);
            // For an entry "2:5" the game runs mode 2 at level number 5, while adventureLevel
            // keeps the card position.
            intent.putExtra("gameMode", Integer.parseInt(entry[0]));
            intent.putExtra("levelNumber", Integer.parseInt(entry[1]));
            // The cast holds because fillLevelCards built AdventureLevelCards for this mode.
            intent.putExtra("notifColor", ((AdventureLevelCard) mLevelCards[position]).getColor());
        } else {
            intent.putExtra("gameMode", mode);
            intent.putExtra("levelNumber", position);
        }
        int[] location = new int[2];
        // A view at screen position (100, 400) sized 200 by 200 sends its centre, 200 and 500.
        view.getLocationOnScreen(location);
        intent.putExtra("buttonWidth", (float) view.getWidth());
        intent.putExtra("animFromX", location[0] + view.getWidth() / 2);
        intent.putExtra("animFromY", location[1] + view.getHeight() / 2);
        // The screenshot is taken before the game starts so it shows the menu as it is now.
        saveScreenshot(0);
        startActivityForResult(intent, GAME_REQUEST);
        // Passing 0 for both turns off the default window transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Draws the menu into StaticStorage.screenshot, the picture the next screen opens over.
     */
    @Override
    public void saveScreenshot(int mode) {
        View root = getWindow().getDecorView();
        // Skips when there is no bitmap, or when the root is not laid out, where a zero width
        // would make the scale infinite.
        if (StaticStorage.screenshot == null || root.getWidth() == 0) return;
        Canvas canvas = new Canvas(StaticStorage.screenshot);
        // Scales the window to the bitmap's size: a 1080x1920 root into a 540x960 bitmap scales by
        // 0.5 on both axes.
        canvas.scale((float) StaticStorage.screenshot.getWidth() / root.getWidth(),
                (float) StaticStorage.screenshot.getHeight() / root.getHeight());
        root.draw(canvas);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Only results from GameActivity carrying a "backFromGame" string refresh the menu.
        if (requestCode != GAME_REQUEST || data == null || data.getStringExtra("backFromGame") == null) return;
        fillLevelCards();
        setLocalData();
        // Moves the pager to the first pack not yet opened; if all are open the pager stays where
        // it is.
        if ("showLockedThemes".equals(data.getStringExtra("backFromGame"))) {
            for (int page = 0; page < getResources().getStringArray(R.array.packs_order).length; page++) {
                if (!isPackOpened(packIndex(page))) {
                    mThemesPager.setCurrentItem(page);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterViewICS<?> parent, View view, int position, long id) {
        // The spinner position is stored as the mode number, which is also the index into
        // game_mode_entries used by fillLevelCards.
        sharedPref.edit().putInt(Prefs.PREF_GAME_MODE, position).apply();
        fillLevelCards();
        setLocalData();
    }

    @Override
    public void onNothingSelected(AdapterViewICS<?> parent) { }

    public void changePlayers(View view) {
        // For example 4 % 4 + 1 gives 1, and 2 % 4 + 1 gives 3.
        mPlayers = mPlayers % MAX_PLAYERS + 1;
        updatePlayers();
    }

    private void updatePlayers() {
        ((TextView) findViewById(R.id.players_button)).setText(getString(R.string.menu_players, mPlayers));
    }

    public void openSettings(View view) {
        // Replaces whatever is in the container and records the step under SETTINGS_TAG, which
        // fires the back stack listener that paints the container.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, SettingsFragment.newInstance(), SETTINGS_TAG)
                .addToBackStack(SETTINGS_TAG)
                .commit();
    }

    /**
     * Closes the colour picker, the background and the cards step alike, back to the settings.
     */
    public void closeColorPicker(ColorPickerFragment fragment) {
        // Flag 0 pops every entry above the settings entry but leaves settings itself on screen.
        getFragmentManager().popBackStack(SETTINGS_TAG, 0);
    }

    @Override
    public void onFragmentInteraction(Uri uri) { }

    public void showSoundSwitch(View view) {
        MessageFragment.newInstance(this, R.string.menu_sound, R.layout.dialog_sound_button)
                .setClickListener(mCloseListener).show();
    }

    public void showAppsPromo(View view) {
        AppsPromoDialogFragment.newInstance(this).show();
    }

    public void showPurchaseDialog(View view) {
        // The price may not be loaded yet, in which case the dialog gets an empty string.
        String price = mBillingDataSource.getPrice().getValue();
        PurchaseDialogFragment.newInstance(this, BillingDataSource.SKU_FULL_GAME,
                price == null ? "" : price).show();
    }

    public void startPurchaseFlow(String sku) {
        mBillingDataSource.launchBillingFlow(this, sku);
    }

    /**
     * Asks whether ads may be personalised; the answer is sent with each ad request as "npa".
     */
    public void RequestConsentDialog() {
        // The stored value reads as the npa flag: No stores "1", Yes stores "0", and the neutral
        // button closes the dialog leaving any earlier answer in place.
        MessageFragment.newInstance(this, R.string.consent_message, 0)
                .setTitle(R.string.consent_title)
                .setPositiveLabel(R.string.consent_yes)
                .setNegativeLabel(R.string.consent_no)
                .setClickListener(new MessageFragment.IMessageButtonsClickListener() {
                    @Override
                    public void onNegativeClick(MessageFragment dialog) {
                        sharedPref.edit().putString("personalizedAdsConsent", "1").apply();
                        dialog.remove();
                    }

                    @Override
                    public void onPositiveClick(MessageFragment dialog) {
                        sharedPref.edit().putString("personalizedAdsConsent", "0").apply();
                        dialog.remove();
                    }

                    @Override
                    public void OnNeutralClick(MessageFragment dialog) {
                        dialog.remove();
                    }
                }).show();
    }
}
