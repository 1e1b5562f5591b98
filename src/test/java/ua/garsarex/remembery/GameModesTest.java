/*
 * Drives the game screen the way a player would, in Robolectric with the main looper's clock and
 * the Choreographer paused. Each frame is drawn by hand so that layout animations advance. open
 * builds the activity from the menu's extras, start also waits out the opening and the banner, and
 * tap, finger and pair send touches followed by a short idle. Assertions then read displayed
 * children, on-screen texts, dialogs, preferences and the score database. The later tests drive
 * GameManager directly through a recording listener. The static screen and canvas are shared
 * between idle and the helpers and are reset for each test and for each opened game.
 */
package ua.garsarex.remembery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ua.garsarex.remembery.activities.GameActivity;
import ua.garsarex.remembery.utils.Prefs;
import ua.garsarex.remembery.widgets.CountDownView;

/**
 * The game screen as the menu starts it (GameMenuActivity.launchGame's extras), played by taps on
 * the cards with the main looper's clock; then the rules the modes rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameModesTest {

    /**
     * The shared preferences file where the game keeps coins, opened levels and the other settings
     * the tests set and read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preferences", 0);

    /**
     * Static so that the static helpers can draw frames; it stays null until a game opens, and
     * while it is null idle only advances the clock.
     */
    private static View screen;
    /**
     * Made once per opened window, at the size of its first laid-out frame.
     */
    private static Canvas canvas;
    /**
     * The controller of the most recently opened game, kept so tests can pause, resume and destroy
     * it.
     */
    private ActivityController<GameActivity> game;

    /** Frames come with the clock, one each 32 ms, not as fast as animations ask. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
        screen = null;
    }

    /**
     * Runs the clock frame by frame. Each frame draws the screen at the frame's time, as the
     * window would, which runs the layout animations (Robolectric's window draws nothing).
     */
    private static void idle(long ms) {
        // Steps in 32 ms frames and rounds up, so idle(100) runs 4 frames, or 128 ms.
        for (long t = 0; t < ms; t += 32) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
            if (screen == null) continue;
            // Waits for the first layout, because before it the width is 0 and a bitmap of that
            // size cannot be created.
            if (canvas == null && screen.getWidth() > 0) {
                canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
            }
            // Drawing only when something invalidated the screen keeps frames without changes
            // cheap.
            if (canvas != null && screen.isDirty()) {
                // Animations read their time from the attach info's drawing time, so it is set to
                // the looper's clock before each draw; otherwise they would not advance.
                ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"),
                        "mDrawingTime", SystemClock.uptimeMillis());
                screen.draw(canvas);
            }
        }
    }

    /** The menu's loader has run (sounds), then launchGame's intent. */
    private GameActivity open(int mode, int level, int players, Intent extra) {
        new AsyncLoader(app).loadInBackground();
        // The theme index comes from the stored adventure theme and defaults to 0; the width and
        // the animation origin are fixed values.
        Intent intent = new Intent(app, GameActivity.class).putExtra("players", players)
                .putExtra("mThemePackIndex", prefs.getInt(Prefs.PREF_THEMES_ADVENTURE_INDEX, 0))
                .putExtra("gameMode", mode).putExtra("levelNumber", level)
                .putExtra("buttonWidth", 100f).putExtra("animFromX", 60).putExtra("animFromY", 80);
        // Added last, so the caller's extras override the defaults, as the adventure test's do.
        if (extra != null) intent.putExtras(extra);
        // setup takes the activity through create, start, resume and visible.
        game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity a = game.get();
        screen = a.getWindow().getDecorView();
        // A new window needs a canvas of its own size, made by the next frame that has a laid-out
        // screen.
        canvas = null;
        return a;
    }

    /** The game opened, and its opening played out. */
    private GameActivity start(int mode, int level, int players, Intent extra) {
        GameActivity a = open(mode, level, players, extra);
        // Long enough for the cards' opening animations to finish.
        idle(3000);
        // The banner's load (started on a real-time Timer) fails and hides it; play starts after.
        for (int i = 0; i < 500 && a.adMobBannerOn; i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle(32);
        }
        idle(100);
        return a;
    }

    private GameActivity start(int mode, int level, int players) {
        return start(mode, level, players, null);
    }

    /** A finger on the card's cover: down and up, as a tap reaches it. */
    private static void tap(GameActivity a, int position) {
        // The cover is the first child of the card's first child, and it is the view that takes
        // the touch.
        View cover = ((ViewGroup) a.mButtons.get(position).getChildAt(0)).getChildAt(0);
        // A cover that is not shown, such as one from a found pair that was removed, makes the tap
        // a no-op.
        if (!cover.isShown()) return;
        long t = SystemClock.uptimeMillis();
        // Up follows down 20 ms later at the same point (5, 5), inside the cover, so the gesture
        // reads as a tap.
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        // Gives the card's flip time to start before the next step.
        idle(100);
    }

    /** Positions of the cards showing picture value v. */
    private static int[] at(GameActivity a, int v) {
        // Exactly two cards per value are expected; if the value is absent, both positions stay 0.
        int[] p = new int[2];
        for (int i = 0, n = 0; i < a.cardsIndexList.size(); i++) {
            if (a.cardsIndexList.get(i) == v) p[n++] = i;
        }
        return p;
    }

    private static void pair(GameActivity a, int v) {
        tap(a, at(a, v)[0]);
        tap(a, at(a, v)[1]);
    }

    private static void playAllPairs(GameActivity a) {
        // Values run from 0 to half the card count minus one, so six cards give values 0, 1 and 2.
        for (int v = 0; v < a.cardsIndexList.size() / 2; v++) pair(a, v);
        idle(3000);
    }

    private static int shown(GameActivity a, int position) {
        // Per the assertions: 0 is the cover, 1 the open picture and 2 a found pair that has
        // vanished.
        return a.mButtons.get(position).getDisplayedChild();
    }

    private static View dialog(GameActivity a) {
        Fragment f = a.getFragmentManager().findFragmentByTag("gameDialog");
        // null when no such fragment is added, which the tests use for no dialog being shown.
        return f == null || !f.isAdded() ? null : f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static String text(GameActivity a, int id) {
        return text(a.findViewById(id), id);
    }

    private static String player(GameActivity a, int i, int id) {
        // i is the player's number, as the tests pass 1 and 2 for the first and second player.
        return text(((ViewGroup) a.findViewById(R.id.game_info)).getChildAt(i), id);
    }

    private static View message(GameActivity a) {
        Fragment f = a.getFragmentManager().findFragmentByTag("message");
        return f == null || !f.isAdded() ? null : f.getView();
    }

    private String result(GameActivity a) {
        // Gives the activity time to finish before its result extra is read.
        idle(1000);
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent().getStringExtra("backFromGame");
    }

    @Test
    public void simpleModeMatchesMissesAndWins() {
        // With this set, found pairs vanish, which shows as displayed child 2.
        prefs.edit().putBoolean("hideFoundPairs", true).apply();
        GameActivity a = start(0, 0, 1);
        // Level 0 deals six cards, three pairs.
        assertEquals(6, a.mButtons.size());
        tap(a, at(a, 0)[0]);
        tap(a, at(a, 1)[0]);
        assertEquals(1, shown(a, at(a, 1)[0]));
        tap(a, at(a, 2)[0]);                    // the miss flips back as the next card opens
        assertEquals(0, shown(a, at(a, 0)[0]));
        assertEquals(0, shown(a, at(a, 1)[0]));
        tap(a, at(a, 2)[1]);
        idle(500);
        assertEquals(2, shown(a, at(a, 2)[0]));  // the found pair vanishes
        pair(a, 0);
        pair(a, 1);
        idle(3000);

        View d = dialog(a);                      // 4 tries for 3 pairs: 3 * 100 / 4
        assertNotNull(d.findViewById(R.id.best_scores_container));
        assertEquals("75", text(d, R.id.dialog_score));
        assertEquals("7", text(d, R.id.dialog_coins));
        assertEquals(7, prefs.getInt("coins", 0));
        // The only entry, since this is the first score for the level.
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.best_scores_container)).getChildCount());
        DatabaseHandler db = new DatabaseHandler(app);
        // The database stores this game under level 1, while the intent gave level index 0.
        assertEquals(75, db.getLevelBestScore(1, "simple"));
        db.close();
        // Winning level 0 opens one level.
        assertEquals(1, prefs.getInt("simple_openedLevels", 0));

        // A new game shows the stored best score in its header.
        assertEquals("75", text(start(0, 0, 1), R.id.header_highscore));
    }

    @Test
    public void firstLevelCardsFadeInOneAfterAnother() {
        // open rather than start, so the fade-in is still running when it is checked.
        GameActivity a = open(0, 0, 1, null);
        idle(800);
        Set<Long> offsets = new HashSet<>();
        // Every card's animation has its own start offset, so the set has one entry per card.
        for (int i = 0; i < a.mButtons.size(); i++) offsets.add(a.mButtons.get(i).getAnimation().getStartOffset());
        assertEquals(a.mButtons.size(), offsets.size());
    }

    @Test
    public void timeChallengeCountsDownAndLosesAtZero() {
        GameActivity a = start(1, 0, 1);
        CountDownView clock = (CountDownView) ((FrameLayout) a.findViewById(R.id.count_down_container)).getChildAt(0);
        assertEquals(3000, clock.getMaxValue());
        idle(5000);
        // The timer still shows its full 30 s, since no card has been touched yet.
        assertEquals("00:30", text(a, R.id.timer));   // the clock waits for the first touch
        tap(a, 0);
        idle(5000);
        assertEquals("00:25", text(a, R.id.timer));
        // The ring's animated angle is below 360 once the clock is running.
        assertTrue((float) clock.getAnimator().getAnimatedValue() < 360f);
        assertNull(dialog(a));
        // The clock had 25 s left, so 28 more seconds reach zero.
        idle(28000);
        assertEquals(a.getString(R.string.dialog_loose_title), text(dialog(a), R.id.dialog_title));
    }

    @Test
    public void limitedStepsEndWithTheLastStep() {
        GameActivity a = start(2, 0, 1);            // level 0: 8 steps
        assertEquals("8", text(a, R.id.attempts));
        // Both steps are misses; each step of the loop spends one of the eight.
        int[][] misses = {{at(a, 0)[0], at(a, 1)[0]}, {at(a, 0)[1], at(a, 2)[0]}};
        for (int step = 1; step <= 8; step++) {
            assertNull(dialog(a));
            tap(a, misses[step % 2][0]);
            tap(a, misses[step % 2][1]);
            // After step k, 8 − k steps remain, so step 8 leaves 0.
            assertEquals(Integer.toString(8 - step), text(a, R.id.attempts));
        }
        idle(3000);
        assertEquals(a.getString(R.string.dialog_loose_title), text(dialog(a), R.id.dialog_title));
    }

    private static List<Integer> targets(GameActivity a) {
        // The first card's manager keeps, for each picture value, a non-zero mark for the targets
        // of the round.
        List<Integer> sel = a.mButtons.get(0).getAManager().mResArrayListSelection;
        List<Integer> t = new ArrayList<>();
        for (int i = 0; i < a.mButtons.size(); i++) {
            if (sel.get(a.cardsIndexList.get(i)) != 0) t.add(i);
        }
        return t;
    }

    /** A finger at the centre of the card, through the window. */
    private static void finger(GameActivity a, int position) {
        // Unlike tap, this goes through the window at the card's centre, so whatever view lies on
        // top takes it.
        Screens.tap(a.mButtons.get(position));
        idle(100);
    }

    /** The first card whose centre lies in view v's area. */
    private static int cardUnder(GameActivity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int left = at[0], top = at[1];
        for (int i = 0; i < a.mButtons.size(); i++) {
            View card = a.mButtons.get(i);
            card.getLocationInWindow(at);
            int x = at[0] + card.getWidth() / 2, y = at[1] + card.getHeight() / 2;
            // Half-open bounds: a centre on the right or bottom edge lies outside.
            if (x >= left && x < left + v.getWidth() && y >= top && y < top + v.getHeight()) return i;
        }
        throw new AssertionError("no card under " + v);
    }

    @Test
    public void rememberAllRoundsWinAndLoss() {
        GameActivity a = start(3, 0, 1);            // level 0: rounds of 2, 3, 4 targets, 3 wrong picks
        View startButton = a.findViewById(R.id.start_campaign);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        // Found while the start button is still on screen, because it is gone after the tap.
        int centre = cardUnder(a, startButton);
        Screens.tap(startButton);
        // Covers the cards fading in and the start of the preview that shows them all.
        idle(3600);
        assertEquals(1, shown(a, 5));               // the cards fade in, then the preview shows them all
        idle(2500);
        int tries = 3;
        for (int round : new int[]{2, 3, 4}) {
            // After the preview, every card is covered again for the round.
            assertEquals(0, shown(a, 5));
            List<Integer> t = targets(a);
            assertEquals(round, t.size());
            if (round == 2 && !t.contains(centre)) { // a card under the gone start button counts
                finger(a, centre);
                tries--;
            }
            for (int i : t) finger(a, i);
            // Long enough for the round to be settled and the next one dealt.
            idle(6000);
        }
        // Only the centre tap can have cost a try, so this shows 3 or 2.
        assertEquals(Integer.toString(tries), text(a, R.id.attempts));
        assertNotNull(dialog(a).findViewById(R.id.best_scores_container));

        // A fresh game, this time for a loss.
        a = start(3, 0, 1);
        Screens.tap(a.findViewById(R.id.start_campaign));
        idle(6000);
        missThrice(a);
        idle(3000);
        assertEquals(a.getString(R.string.dialog_loose_title), text(dialog(a), R.id.dialog_title));
    }

    /** Three wrong picks: the level's tries on level 0. */
    private static void missThrice(GameActivity a) {
        List<Integer> t = targets(a);
        // Picks the first three positions that are not targets, in order.
        for (int i = 0, wrong = 0; wrong < 3; i++) {
            if (!t.contains(i)) { finger(a, i); wrong++; }
        }
    }

    private static int seconds(String clock) {
        // "mm:ss", so "01:05" gives 65.
        String[] mmss = clock.split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    @Test
    public void rememberAllPlayersTakeTurnsOnTheirOwnClock() {
        GameActivity a = start(3, 0, 2);
        Screens.tap(a.findViewById(R.id.start_campaign));
        idle(6000);
        missThrice(a);                               // player 1 retires, the grid is dealt for player 2
        idle(6000);
        // The second player's clock counts up.
        int time = seconds(player(a, 2, R.id.timer));
        idle(5000);
        assertEquals(time + 5, seconds(player(a, 2, R.id.timer)));
        // While paused the clock stands still: 3 s paused and 1 s resumed add only 1 s to the 5 s
        // already counted.
        game.pause();                                // the app goes to the background
        idle(3000);
        game.resume();
        idle(1000);
        assertEquals(time + 6, seconds(player(a, 2, R.id.timer)));

        missThrice(a);                               // the last player retires: the game is over
        idle(3000);
        // Exactly one game-over dialog must be added, even though two players retire.
        int dialogs = 0;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isAdded() && "gameDialog".equals(f.getTag())) dialogs++;
        }
        assertEquals(1, dialogs);
        assertNotEquals(a.getString(R.string.dialog_loose_title), text(dialog(a), R.id.dialog_title));
    }

    @Test
    public void adventureLevelPlaysItsModeAndStoresStars() {
        // Each entry is "mode:level".
        String[] levels = app.getResources().getStringArray(R.array.adventure_levels);
        String[] entry = levels[2].split(":");      // "1:1": time challenge, level 1
        // Each level has one char in the stored string; this level is set to '0' before it is
        // played.
        char[] stars = new char[levels.length];
        Arrays.fill(stars, 'c');
        stars[0] = '3';
        stars[1] = '2';
        stars[2] = '0';
        prefs.edit().putInt("game_mode", 4).putInt("adventure_openedLevels", 2)
                .putString("adventure_levels", new String(stars)).apply();
        Intent extras = new Intent().putExtra("adventure", true).putExtra("adventureLevel", 2)
                .putExtra("notifColor", 0xff336699);
        GameActivity a = start(Integer.parseInt(entry[0]), Integer.parseInt(entry[1]), 1, extras);
        // The mode comes from the level's entry, not from the stored game_mode of 4.
        assertEquals(1, a.mGameMode);
        // Level 1 of the time challenge gives 50 seconds.
        assertEquals("00:50", text(a, R.id.timer));
        playAllPairs(a);

        assertNotNull(dialog(a));
        // The played level's char goes from '0' to '3'; the levels before it keep their '3' and
        // '2'.
        assertEquals("3230", prefs.getString("adventure_levels", "").substring(0, 4));
        // Winning the newest opened level opens the next one, 2 to 3.
        assertEquals(3, prefs.getInt("adventure_openedLevels", 0));

        prefs.edit().putString("adventure_levels", "").apply();   // the stored default
        a = start(Integer.parseInt(entry[0]), Integer.parseInt(entry[1]), 1, extras);
        playAllPairs(a);
        assertNotNull(dialog(a));
    }

    @Test
    public void twoPlayersPassTurnsAndRetire() {
        // The second player's row uses the second colour and the second name.
        int[] colors = app.getResources().getIntArray(R.array.player_colors);
        String[] names = app.getResources().getStringArray(R.array.player_color_name);
        GameActivity a = start(0, 0, 2);
        tap(a, at(a, 0)[0]);
        // The miss passes the turn to player 2.
        tap(a, at(a, 1)[0]);
        View second = ((ViewGroup) a.findViewById(R.id.game_info)).getChildAt(2);
        assertEquals(colors[1], ((ColorDrawable) second.getBackground()).getColor());
        // Matches keep the turn, so player 2 takes all three pairs and wins, and the title names
        // them.
        pair(a, 2);
        pair(a, 0);
        pair(a, 1);
        idle(3000);
        assertTrue(text(dialog(a), R.id.dialog_title).endsWith(", " + names[1]));

        a = start(2, 0, 2);                          // 8 steps each, a miss passes the turn
        int[][] misses = {{at(a, 0)[0], at(a, 1)[0]}, {at(a, 0)[1], at(a, 2)[0]}};
        // The players alternate, so over 15 steps player 1 takes 8 and retires, and player 2 takes
        // 7 and has 1 left.
        for (int step = 0; step < 15; step++) {
            tap(a, misses[step % 2][0]);
            tap(a, misses[step % 2][1]);
        }
        assertEquals(a.getString(R.string.retired), player(a, 1, R.id.attempts));
        assertEquals("1", player(a, 2, R.id.attempts));
        assertNull(dialog(a));
        tap(a, misses[1][0]);                        // the second player's last step: nobody is left
        tap(a, misses[1][1]);
        idle(3000);
        assertEquals(a.getString(R.string.dialog_loose_title), text(dialog(a), R.id.dialog_title));
    }

    @Test
    public void backPausesResumesAndLeaves() {
        GameActivity a = start(0, 0, 1);
        // The first touch starts the timer.
        tap(a, 0);
        idle(2000);
        a.onBackPressed();
        idle(500);
        // Back does not leave the game; it pauses it and shows the paused message.
        assertEquals(a.getString(R.string.game_is_paused_title), text(message(a), R.id.message_title));
        String time = text(a, R.id.timer);
        idle(3000);
        // The timer stays frozen while the game is paused.
        assertEquals(time, text(a, R.id.timer));
        tap(a, 1);
        assertEquals(0, shown(a, 1));                // paused cards take no taps
        message(a).findViewById(R.id.message_positive_button).performClick();
        // Resuming goes through an animation, so the wait lets the message close.
        idle(2500);
        assertNull(message(a));
        assertFalse(time.equals(text(a, R.id.timer)));
        tap(a, 1);
        assertEquals(1, shown(a, 1));

        a.onBackPressed();
        idle(500);
        // On a second back, the negative button leaves the game.
        message(a).findViewById(R.id.message_negative_button).performClick();
        assertEquals(GameActivity.REGULAR_BACK, result(a));
    }

    @Test
    public void resultDialogRetryGiftNextAndTheme() {
        GameActivity a = start(0, 0, 1);
        playAllPairs(a);
        assertEquals("103", text(dialog(a), R.id.dialog_score));   // no miss: 100 and the streak of 3
        int coins = prefs.getInt("coins", 0);
        dialog(a).findViewById(R.id.extra_action).performClick();   // a new player's gift
        assertEquals(coins + 5, prefs.getInt("coins", 0));

        // Kept so the test can check that retry deals a new list of cards.
        List<?> cards = a.mButtons;
        dialog(a).findViewById(R.id.btn_retry).performClick();
        idle(3000);
        assertNull(dialog(a));
        // A new list object shows the cards were dealt again.
        assertNotSame(cards, a.mButtons);
        assertEquals(0, shown(a, 0));
        playAllPairs(a);
        dialog(a).findViewById(R.id.btn_next).performClick();
        assertEquals(GameActivity.REGULAR_BACK, result(a));

        prefs.edit().putInt("coins", 100).apply();   // enough for the next pack: the theme offer
        a = start(0, 0, 1);
        playAllPairs(a);
        dialog(a).findViewById(R.id.extra_action).performClick();
        assertEquals("showLockedThemes", result(a));
    }

    @Test
    public void leavingDuringTheGiftsCoinBurst() {
        GameActivity a = start(0, 0, 1);
        playAllPairs(a);
        dialog(a).findViewById(R.id.extra_action).performClick();   // a new player's gift
        int coins = prefs.getInt("coins", 0);
        dialog(a).findViewById(R.id.btn_next).performClick();       // and the screen left at once
        assertEquals(GameActivity.REGULAR_BACK, result(a));
        // The activity is destroyed while the coin burst may still run.
        game.pause().stop().destroy();
        // Nothing is drawn after the window is gone.
        screen = null;
        idle(3000);
        // The coin count read right after the gift stays the same, so nothing adds coins after the
        // screen is left.
        assertEquals(coins, prefs.getInt("coins", 0));
    }

    /** A listener that keeps only whose turn it is and how the game ended. */
    private static class Table implements GameManager.IMemoryGameManagerListener {
        /**
         * The turn starts with player 1; over stays -1 until the manager reports a game over.
         */
        int player = 1, over = -1;
        public void onFirstTouch() { }
        public void revealButton(int position) { }
        public void hideButton(int position) { }
        public void removeButton(int position) { }
        public boolean isReplay() { return false; }
        public void nextPlayer(int p) { player = p; }
        public void retirePlayer(int p) { }
        public void showGameOverDialog(int type) { over = type; }
        public void setStopWatchText(int p, int min, int sec) { }
        public void initCountDownView(int initTime) { }
        public void setCountDownValue(int p, int time) { }
        public void setAttemptsText(int attempts, int p) { }
        public void setPairsText(int openedCards, int p) { }
        public void gameLoose() { }
    }

    /**
     * Lays the cards out as one row, with the letters as the card values in position order.
     */
    private GameManager<Integer> manager(Table t, int mode, int level, int players, Integer... letters) {
        new AsyncLoader(app).loadInBackground();
        Bundle data = new Bundle();
        data.putInt("game_mode", mode);
        data.putInt("columns", letters.length);
        data.putInt("rows", 1);
        data.putInt("level_number", level);
        data.putInt("players_number", players);
        return new GameManager<>(app, Arrays.asList(letters), t, data);
    }

    @Test
    public void matchingStreaksAndTurns() {
        Table t = new Table();
        // Values by position are 0 1 0 1 2 2: player 1 matches 0 and 2, misses with 1 and 4, and
        // player 2 then matches 3 with 1 and 4 with 5.
        GameManager<Integer> m = manager(t, 0, 0, 2, 0, 1, 0, 1, 2, 2);
        m.buttonPressed(0);
        m.buttonPressed(0);                          // the same card twice is no pair
        m.buttonPressed(2);                          // match: the player keeps the turn
        assertEquals(1, t.player);
        m.buttonPressed(1);
        m.buttonPressed(4);                          // miss: the turn passes
        assertEquals(2, t.player);
        m.buttonPressed(4);                          // a card of the shown pair is ignored
        m.buttonPressed(3);
        m.buttonPressed(1);
        m.buttonPressed(4);
        m.buttonPressed(5);
        // Gives the manager's end of game time to be reported.
        idle(1500);
        assertEquals(2, t.over);
        Bundle data = m.getGameData();
        assertEquals(1, data.getInt("opened_cards_player_1"));
        assertEquals(2, data.getInt("opened_cards_player_2"));
        assertEquals(2, data.getInt("attempts_player_2"));
        // Player 2's two matches in a row form the streak that counts as the bonus.
        assertEquals(2, data.getInt("bonus_player_2"));          // the last streak of 2 counts
    }

    @Test
    public void lastStepIsSettledForItsPlayerWhoThenRetiresAndPassesTheTurnOnce() {
        for (boolean match : new boolean[]{false, true}) {
            Table t = new Table();                   // limited steps, level 0: 8 steps each
            // Three players with values 0 1 2 3 9 9: steps alternate between positions 0 and 1 and
            // positions 2 and 3, all misses.
            GameManager<Integer> m = manager(t, 2, 0, 3, 0, 1, 2, 3, 9, 9);
            for (int step = 0; step < 21; step++) {  // misses by turns, 7 for each player
                m.buttonPressed(step % 2 * 2);
                m.buttonPressed(step % 2 * 2 + 1);
            }
            // After 21 steps, 7 per player, it is player 1's turn again.
            assertEquals(1, t.player);
            // Positions 4 and 5 make a match and positions 2 and 3 a miss, so both outcomes of the
            // last step are checked.
            int first = match ? 4 : 2;               // player 1's last step
            m.buttonPressed(first);
            m.buttonPressed(first + 1);
            // After the last step player 1 retires and the turn passes only to player 2, even
            // after a match.
            assertEquals(2, t.player);
            assertEquals(match ? 1 : 0, m.getGameData().getInt("opened_cards_player_1"));
            assertEquals(0, m.getGameData().getInt("opened_cards_player_2"));
        }
    }

    @Test
    public void openedLevelsStopAtTheLastLevel() {
        // Each case is level, levels opened before, levels opened after and levels completed
        // after; level 11 with 11 opened stays at 11, the last level, as the test's name says.
        for (int[] c : new int[][]{{4, 0, 5, 4}, {4, 7, 7, 4}, {11, 11, 11, 11}}) {
            // Removing the completed count lets the -1 default reveal a write that never happened.
            prefs.edit().putInt("simple_openedLevels", c[1]).remove("simple_completedLevels").apply();
            // Two cards of value 3 are one pair, so a single step wins.
            GameManager<Integer> m = manager(new Table(), 0, c[0], 1, 3, 3);
            m.buttonPressed(0);
            m.buttonPressed(1);
            idle(1500);
            assertEquals(c[2], prefs.getInt("simple_openedLevels", -1));
            assertEquals(c[3], prefs.getInt("simple_completedLevels", -1));
        }
    }

    @Test
    public void scoreListKeepsTheThreeBest() {
        DatabaseHandler db = new DatabaseHandler(app);
        // Six scores for level 3 in steps mode; only the three best remain, so 30, 20 and one of
        // the two 40s are dropped.
        for (int score : new int[]{50, 40, 40, 30, 45, 20}) db.makeScoreList(3, score, "00:10", 4, "steps");
        // Another level's list, to show that lists are kept per level.
        db.makeScoreList(4, 10, "00:10", 4, "steps");
        List<Integer> kept = new ArrayList<>();
        for (ScoreDB s : db.getAllLevelScores(3, "steps")) kept.add(s.getScoreValue());
        assertEquals(Arrays.asList(50, 45, 40), kept);
        assertEquals(10, db.getLevelBestScore(4, "steps"));
        db.close();
    }
}
