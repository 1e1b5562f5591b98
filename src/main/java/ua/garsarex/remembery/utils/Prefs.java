/*
 * String keys for the "preferences" SharedPreferences file, kept as constants so that every reader
 * and writer uses the same spelling.
 */
package ua.garsarex.remembery.utils;

public class Prefs {

    public static final String PREF_COINS = "coins";
    public static final String PREF_SCORE_STEPS = "scoreSteps";
    public static final String PREF_SCORE_TIME = "scoreTime";
    public static final String PREF_SCORE_SIMPLE = "scoreSimple";
    public static final String PREF_SCORE_REMEMBER = "scoreRemember";
    public static final String PREF_SCORE_ADVENTURE = "scoreAdventure";
    /**
     * ThemeFragment.openPack reads this as a float multiplier for animation durations.
     */
    public static final String PREF_ANIM_SPEED_FACTOR = "animSpeedFactor";
    public static final String PREF_ADVENTURE_LEVELS = "adventure_levels";
    public static final String PREF_THEMES_ADVENTURE_INDEX = "themesSelectedIndex";
    /**
     * ThemeFragment.updatePrice counts the set bits of this value to scale the pack price.
     */
    public static final String PREF_THEMES_OPENED_INDEX = "themesOpenedIndex";
    public static final String PREF_BANNER = "banner";
    public static final String PREF_GAME_MODE = "game_mode";
    /**
     * These color keys are also the case labels in ColorUtils.getColor, so changing a value
     * changes both the stored key and the lookup.
     */
    public static final String PREF_COLOR_BG = "backgroundColor";
    public static final String PREF_COLOR_CARDS = "cardsColor";
    /**
     * ColorUtils.adaptColors writes this key and the locked one below.
     */
    public static final String PREF_COLOR_CARDS_O = "openedLevelColor";
    public static final String PREF_COLOR_CARDS_L = "lockedLevelColor";
    public static final String PREF_COLOR_CONTR_TO_CARDS = "contrastToCardsColor";
    public static final String PREF_NOTE_NUMBER = "note_number";
    public static final String PREF_SOUND = "sound";
    public static final String PREF_LAUNCH_TIMES = "launchTimes";
    public static final String PREF_HIDE_PAIRS = "hideFoundPairs";
    public static final String PREF_SNAPSHOT_NAME = "data11";
    public static final String PREF_NEVER_RATE = "neverRate";
    public static final String PREF_REWARD = "reward";
    public static final String PREF_PACK_PRICE = "packPrice";
    public static final String PREF_USE_MOBILE_DATA = "mobileData";
    public static final String PREF_LANGUAGE = "language";
    public static final String PREF_GAME_BOUGHT = "gameBought";
    public static final String PREF_GAME_LAUNCH_TIMES = "gameLaunchTimes";
    public static final String PREF_GAME_LAST_LAUNCH_TIME = "gameLaunchRealTime";
    public static final String PREF_GOOGLE_SERVICES_AVAILABLE = "google_services_available";
    public static final String PREF_GOOGLE_SERVICES_ON = "google_services_on";
    public static final String PREF_COLORFUL_CARDS = "colorfulCards";
    /**
     * Whether the theme is bought
     */
    public static final String PREF_NEWBIE_THEME = "newbie_theme";
    /**
     * The number of free rewards player already got
     */
    public static final String PREF_NEWBIE_GIFT = "newbie_gift";
    public static final String PREF_START_FROM_CAMPAIGN = "start_from_campaign";
    /**
     * Lookups into this array are by position, so reordering it changes which score key each index
     * reads.
     */
    public static final String[] GAME_MODE_PREF_NAMES = {
            PREF_SCORE_SIMPLE,
            PREF_SCORE_TIME,
            PREF_SCORE_STEPS,
            PREF_SCORE_REMEMBER,
            PREF_SCORE_ADVENTURE};

}
