/*
 * Robolectric tests that start the game menu the way the launcher does and drive it with clicks,
 * taps and spinner picks. They then check its views, the stored preferences, the scheduled alarms
 * and the intent it hands to GameActivity. Each test seeds the "preferences" file before
 * launching, because the menu reads it while it starts. forgetSingletons runs before and after
 * every test so that no cached instance still holds an earlier test's application. The one
 * launched controller is kept in a field so tearDown can take it down. The helpers read the level
 * grid, find a theme page by position and take the next started game intent.
 */
package ua.garsarex.remembery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.garsarex.remembery.Screens.*;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

import ua.garsarex.remembery.activities.GameActivity;
import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.fragments.ThemeFragment;
import ua.garsarex.remembery.widgets.AdventureLevelCard;
import ua.garsarex.remembery.widgets.LevelCard;

/**
 * The menu as a user drives it: start (job 1), mode, players and level cards (job 2), theme
 * packs (job 11).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * One day in milliseconds, used to turn alarm trigger times back into whole days after the
     * launch.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the menu reads and writes: tests seed keys here before launching
     * and read the results here afterwards.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    /**
     * Set by launch so tearDown can pause, stop and destroy the activity; it stays null if the
     * launch never returns.
     */
    private ActivityController<GameMenuActivity> controller;

    /**
     * Running both before and after means each test starts with no cached singleton and leaves
     * none behind for the next one.
     */
    @Before
    @After
    public void reset() throws Exception {
        forgetSingletons();
    }

    @After
    public void tearDown() {
        // Skipped when no launch assigned a controller, for example when launching itself failed.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void startLoadsThenShowsCoinsScoreAndSchedulesFiveReminders() throws Exception {
        // Seeded before launch, because the menu fills the coin and score labels from these keys
        // while it starts.
        prefs.edit().putInt("coins", 42).putInt("scoreSimple", 7).commit();
        GameMenuActivity menu = launch();

        // The loader being gone shows that loading finished before the labels are read.
        assertEquals(View.GONE, menu.findViewById(R.id.circle_loader).getVisibility());
        assertEquals("42", text(menu, R.id.coins));
        assertEquals("7", text(menu, R.id.score));
        // The menu stores this launch time; the reminders are counted from it.
        long launched = prefs.getLong("gameLaunchRealTime", 0);
        List<Long> days = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm is set 5 minutes before launch plus a whole number of days, so adding 5
            // minutes back and dividing by a day gives that number, and rounding absorbs the
            // milliseconds between launch and scheduling. Example: a trigger at launched + 3 days
            // − 5 min gives exactly 3.
            days.add(Math.round((alarm.getTriggerAtMs() - launched + 5 * 60 * 1000) / (double) DAY));
        }
        // The order of scheduling is not relied on; a null comparator sorts in natural order.
        days.sort(null);
        assertEquals(List.of(1L, 2L, 3L, 5L, 7L), days);
    }

    @Test
    public void chosenModeShowsItsCardsAndAnOpenedCardStartsTheGame() throws Exception {
        // Seeds the keys of the time_ mode: one completed level and three opened ones.
        prefs.edit().putInt("time_completedLevels", 1).putInt("time_openedLevels", 3).commit();
        GameMenuActivity menu = launch();
        // Item 1 of the mode spinner is the mode that reads the time_ keys; the choice is stored
        // as game_mode and later sent as the gameMode extra.
        pick(menu.findViewById(R.id.game_mode_spinner), 1);

        assertEquals(1, prefs.getInt("game_mode", 0));
        LevelCard<?>[] cards = cards(menu);
        assertEquals(12, cards.length);
        // A card's index is its level number here (card 3 starts level 3), so level 1 shows as
        // completed, level 3 as opened, and level 4, past the opened count, as locked.
        assertEquals(LevelCard.COMPLETED, cards[1].getDisplayedChild());
        assertEquals(LevelCard.OPENED, cards[3].getDisplayedChild());
        assertEquals(LevelCard.LOCKED, cards[4].getDisplayedChild());

        // A click on a locked card's view must start nothing.
        cards[4].mLockedLevel.performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Each click moves the player count up by one and wraps after 4, so five clicks from 1 end
        // at 2, the count the intent must carry.
        for (int i = 0; i < 5; i++) menu.findViewById(R.id.players_button).performClick(); // 1..4, 1, 2
        cards[3].mOpenedLevel.performClick();
        Intent game = started(menu);
        assertEquals(3, game.getIntExtra("levelNumber", -1));
        assertEquals(1, game.getIntExtra("gameMode", -1));
        assertEquals(2, game.getIntExtra("players", -1));
        // No pack was chosen, so the first pack, index 0, is sent.
        assertEquals(0, game.getIntExtra("mThemePackIndex", -1));
        assertFalse(game.getBooleanExtra("adventure", false));
    }

    @Test
    public void adventureShowsStarCardsAndStartsTheEntryLevel() throws Exception {
        // Sized from the resource array so the seeded string always has one character per
        // adventure level.
        int levels = app.getResources().getStringArray(R.array.adventure_levels).length;
        // The first two characters give the 2 and 1 stars asserted below, and 'c' fills the rest
        // to the array's length; one adventure level is stored as opened.
        prefs.edit().putString("adventure_levels", "21" + "c".repeat(levels - 2))
                .putInt("adventure_openedLevels", 1).commit();
        GameMenuActivity menu = launch();
        // Item 4 of the spinner is the adventure mode.
        pick(menu.findViewById(R.id.game_mode_spinner), 4);

        LevelCard<?>[] cards = cards(menu);
        assertEquals(levels, cards.length);
        assertEquals(2, ((AdventureLevelCard<?>) cards[0]).mStarsNumber);
        assertEquals(1, ((AdventureLevelCard<?>) cards[1]).mStarsNumber);
        assertEquals(LevelCard.COMPLETED, cards[1].getDisplayedChild()); // an opened star card
        assertEquals(LevelCard.LOCKED, cards[2].getDisplayedChild());

        // The star row is the second child of the card's first child, and it holds one view per
        // star.
        ViewGroup stars = (ViewGroup) ((ViewGroup) cards[0].getChildAt(0)).getChildAt(1);
        assertTrue(stars.isShown());
        assertEquals(2, stars.getChildCount());
        // A tap rather than performClick, so the touch has to reach the card through the window as
        // a finger's would.
        tap(cards[1]);
        Intent game = started(menu); // entry 1 is "0:1": simple mode, level 1
        assertTrue(game.getBooleanExtra("adventure", false));
        assertEquals(1, game.getIntExtra("adventureLevel", -1));
        assertEquals(0, game.getIntExtra("gameMode", -1));
        assertEquals(1, game.getIntExtra("levelNumber", -1));
        // The card's colour is passed on to the game as notifColor.
        assertEquals(((AdventureLevelCard<?>) cards[1]).getColor(), game.getIntExtra("notifColor", 0));
    }

    @Test
    public void newPlayersFirstAdventureLevelStartsOnATouch() throws Exception {
        // Nothing is seeded, so the menu sees a new player.
        GameMenuActivity menu = launch();
        pick(menu.findViewById(R.id.game_mode_spinner), 4);

        // With no adventure progress stored, entry 0 is the one open level, and touching it starts
        // adventure level 0.
        tap(cards(menu)[0]);
        Intent game = started(menu);
        assertTrue(game.getBooleanExtra("adventure", false));
        assertEquals(0, game.getIntExtra("adventureLevel", -1));
    }

    @Test
    public void lockedLevelShakesSilentlyWithSoundOff() throws Exception {
        // Sound is off while the music stream is at its maximum, so the zero volume checked below
        // comes from the setting and not from the device.
        prefs.edit().putBoolean("sound", false).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        GameMenuActivity menu = launch();

        // For a new player card 1 is locked, so the tap starts nothing and plays the shake.
        tap(cards(menu)[1]);
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The sound at index 10 of sounds_res, looked up by name as a raw resource, whose
        // playbacks are then read from the app's SoundPool.
        String shake = app.getResources().getStringArray(R.array.sounds_res)[10];
        List<ShadowSoundPool.Playback> played = shadowOf(SoundApp.getAppInstance().getSoundManager().getmSoundPool())
                .getResourcePlaybacks(app.getResources().getIdentifier(shake, "raw", app.getPackageName()));
        assertEquals(1, played.size());
        // The sound is still played exactly once, but at zero volume.
        assertEquals(0f, played.get(0).leftVolume, 0f);
    }

    @Test
    public void lockedPackOpensWhenTheCoinsCoverItsPrice() throws Exception {
        // The price is read from resources, so the test follows any change to it.
        int price = app.getResources().getInteger(R.integer.stock_pack_price);
        prefs.edit().putInt("coins", price).commit();
        GameMenuActivity menu = launch();
        // Page 1 is the first pack that is locked on a new install.
        ThemeFragment pack = page(menu, 1);
        assertFalse(pack.themeIsOpened);
        ViewPager pager = menu.findViewById(R.id.themes_pager);
        // The pager is scrolled into view first, because tap fails on a view that is off the
        // screen.
        pager.requestRectangleOnScreen(new Rect(0, 0, pager.getWidth(), pager.getHeight()), true);
        pager.setCurrentItem(1, false); // scrolled down and swiped to the pack
        // Lets the page change settle before the taps.
        idle(1000);
        tap(pack.themeImageView, 0.1f, 0.1f); // the picture, outside its price button
        // Touching the picture of a locked pack starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // The price button is what buys the pack.
        tap(pack.getView().findViewById(R.id.locked_button_container));
        // Gives the purchase time to be stored and shown.
        idle(2000);
        // The coins equalled the price, so exactly zero is left.
        assertEquals(0, prefs.getInt("coins", -1));
        // One bit per pack page: bit 0 for page 0, bit 1 for the page just bought, together 0b11.
        assertEquals(0b11, prefs.getInt("themesOpenedIndex", 0));
        assertTrue(pack.themeIsOpened);
        // The coin label updates in place, with no relaunch.
        assertEquals("0", text(menu, R.id.coins));
        tap(pack.themeImageView);
        // Once opened, the pack's picture starts the game with this pack's index.
        assertEquals(1, started(menu).getIntExtra("mThemePackIndex", -1));

        controller.recreate();                       // e.g. turned: the bought pack stays open
        idle(1000);
        // Recreating replaces the fragments, so the page is looked up again in the new activity.
        pack = page(controller.get(), 1);
        assertTrue(pack.themeIsOpened);
        // The lock overlay is hidden on an opened pack.
        assertEquals(View.GONE, pack.getView().findViewById(R.id.locked_container).getVisibility());
    }

    @Test
    public void lockedPackStaysLockedWithTooFewCoins() throws Exception {
        int price = app.getResources().getInteger(R.integer.stock_pack_price);
        // One coin short of the price.
        prefs.edit().putInt("coins", price - 1).commit();
        GameMenuActivity menu = launch();
        ThemeFragment pack = page(menu, 1);

        // Clicked directly, without scrolling to the page, since only the refusal is checked.
        pack.getView().findViewById(R.id.locked_button_container).performClick();
        idle(2000);
        assertEquals(price - 1, prefs.getInt("coins", -1));
        // The refusal writes no key at all, not even a zero mask.
        assertFalse(prefs.contains("themesOpenedIndex"));
        assertFalse(pack.themeIsOpened);
    }

    @Test
    public void openedPackImageStartsItsLastLevel() throws Exception {
        // Bits 0 and 1 open page 1 without buying it; simple mode has two opened levels.
        prefs.edit().putInt("themesOpenedIndex", 0b11).putInt("simple_openedLevels", 2).commit();
        GameMenuActivity menu = launch();

        page(menu, 1).themeImageView.performClick();
        Intent game = started(menu);
        // The pack starts the last opened level of simple mode, 2, not the first.
        assertEquals(2, game.getIntExtra("levelNumber", -1));
        assertEquals(0, game.getIntExtra("gameMode", -1));
        assertEquals(1, game.getIntExtra("mThemePackIndex", -1));
    }

    @Test
    public void backFromGameForLockedThemesShowsTheFirstLockedPack() throws Exception {
        GameMenuActivity menu = launch();
        // Card 0's opened view starts a game for a result, which the menu later receives.
        cards(menu)[0].mOpenedLevel.performClick();
        Intent game = started(menu);
        prefs.edit().putInt("coins", 30).commit(); // won in the game

        // The reply as the game sends it: backFromGame set to showLockedThemes makes the menu page
        // to a locked pack and read the coins again.
        shadowOf(menu).receiveResult(game, Activity.RESULT_OK,
                new Intent().putExtra("backFromGame", "showLockedThemes"));
        idle(1000);
        // Page 1 is the first locked pack when nothing has been bought.
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.themes_pager)).getCurrentItem());
        assertEquals("30", text(menu, R.id.coins));
    }

    // Starts the launcher from its launch intent and runs the clock until the loader has let the
    // menu show.
    private GameMenuActivity launch() throws InterruptedException {
        // Kept in the field so tearDown can destroy it.
        controller = launchMenu();
        return controller.get();
    }

    /**
     * Cards are read in grid order, so a card's index is its position; every child has to be a
     * LevelCard or the cast fails.
     */
    private static LevelCard<?>[] cards(Activity menu) {
        ViewGroup grid = menu.findViewById(R.id.levels_grid);
        LevelCard<?>[] cards = new LevelCard<?>[grid.getChildCount()];
        for (int i = 0; i < cards.length; i++) cards[i] = (LevelCard<?>) grid.getChildAt(i);
        return cards;
    }

    /**
     * Only pages the pager has already created are attached fragments; the search fails with an
     * AssertionError when the page is not among them.
     */
    private static ThemeFragment page(GameMenuActivity menu, int position) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThemeFragment && ((ThemeFragment) f).mPage == position) return (ThemeFragment) f;
        }
        throw new AssertionError("no theme page " + position);
    }

    private static Intent started(Activity menu) {
        // The menu starts the game for a result, so the intent comes from that queue; the check
        // fails the caller if anything but GameActivity was started.
        Intent game = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        return game;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
