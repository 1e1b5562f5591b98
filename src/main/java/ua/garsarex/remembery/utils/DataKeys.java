package ua.garsarex.remembery.utils;

/**
 * Data keys to pass data between activities and as preferences keys.
 */
@SuppressWarnings("SpellCheckingInspection")
public class DataKeys {
    /**
     * To pass the columns number to the games activity
     */
    public static final String COLUMNS = "columns";
    /**
     * To pass the adventure level to the games activity.
     */
    public static final String ADVENTURE_LEVEL = "adventureLevel";
    /**
     * To pass the rows number to the games activity
     */
    public static final String ROWS = "rows";
    /**
     * To pass the players number to the games activity
     */
    public static final String PLAYERS_NUMBER = "players_number";
    /**
     * To pass the game mode ID to the games activity
     */
    public static final String GAME_MODE = "game_mode";
    /**
     * To pass the dialog type ID to the dialog activity
     */
    public static final String DIALOG_TYPE = "dialog_type";
    /**
     * To pass how many items are remaining to the dialog activity (achievements)
     */
    public static final String ITEMS_REMAINING = "items_remaining";
    /**
     * To pass the level number to the games activity
     */
    public static final String LEVEL_NUMBER = "level_number";
    /**
     * To pass the themes pack number to the games activity
     */
    public static final String THEMES_PACK_INDEX = "themes_pack_index";
    /**
     * Prefix ending in an underscore; a per-player key is formed by appending to it.
     */
    public static final String OPENED_CARDS_PLAYER = "opened_cards_player_";
    /**
     * Whether the player retired or not
     */
    public static final String RETIRED_PLAYER = "retired_player_";
    /**
     * bonus gained by the player
     */
    public static final String BONUS_PLAYER = "bonus_player_";
    /**
     * Attempts made by the player
     */
    public static final String ATTEMPTS_PLAYER = "attempts_player_";
    /**
     * Time needed by the player to complete the level
     */
    public static final String TIME_PLAYER = "time_player_";

    /**
     * Per-player prefix for coins earned.
     */
    public static final String COINS_PLAYER = "coins_player_";

    /**
     * Per-player prefix for the score.
     */
    public static final String SCORE_PLAYER = "score_player_";
}
