/*
 * Drives the game through its ad, sign-in and analytics paths under Robolectric and checks that
 * the board still shows after each one fails. The first two tests go through startFirstLevel,
 * which opens the menu, taps the first level card and builds GameActivity from the intent the menu
 * tried to start. The third launches the menu alone and searches the "Analytics" log tag for its
 * screen hit. Preferences are written before the activity is built, so they are in place when it
 * is created.
 */
package ua.garsarex.remembery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.garsarex.remembery.Screens.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ua.garsarex.remembery.activities.GameActivity;
import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.utils.Prefs;
import ua.garsarex.remembery.widgets.LevelCard;

/**
 * Jobs 16, 18 and 19 as the game meets the stand-ins: the banner, the interstitial, sign-in and
 * analytics, in a game started from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The same application object the activities use, so preferences written through it are the
     * ones they read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the menu, taps the first level and starts the game with the intent the menu sent. */
    private GameActivity startFirstLevel() throws InterruptedException {
        GameMenuActivity menu = launchMenu().get();
        GridLayout levels = (GridLayout) menu.findViewById(R.id.levels_grid);
        ((LevelCard) levels.getChildAt(0)).mOpenedLevel.performClick();
        // The tap makes the menu start the game for a result; the shadow records that intent
        // instead of starting it, so the game is built with exactly the extras the menu put in.
        Intent game = shadowOf(menu).getNextStartedActivityForResult().intent;
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        // Returns only once the grid holds at least one child, so callers can assert on a board
        // that has been filled.
        idleUntil(() -> activity.gridView != null && activity.gridView.getChildCount() > 0);
        return activity;
    }

    @Test
    public void failedBannerLoadHidesTheBannerAndTheGameGoesOn() throws Exception {
        // Both flags are set before the game is built, so they are already in place when it is
        // created.
        SharedPrefManager.GetInstance().SetAdBannerState(true, app);
        SharedPrefManager.GetInstance().SetGameBoughtState(false, app);
        GameActivity game = startFirstLevel();
        View banner = game.findViewById(R.id.adView);
        // The banner is requested 1.5 s + 1 s after the start; its load fails and hides it.
        idleUntil(() -> !game.adMobBannerOn);
        // GONE rather than INVISIBLE, so the banner no longer takes space in the layout.
        assertEquals(View.GONE, banner.getVisibility());
        // The interstitial's load fails too and leaves no ad to show.
        assertTrue(ShadowLog.getLogsForTag("GameActivity").stream()
                .anyMatch(log -> "No ad server".equals(log.msg)));
        assertNull(game.getAdMobInterstitial());
        assertTrue(game.gridView.isShown());
    }

    @Test
    public void signInNeverConnectsAndTheGameStillRuns() throws Exception {
        // commit writes synchronously, so the flag is stored before startFirstLevel builds the
        // activity.
        app.getSharedPreferences("preferences", 0).edit()
                .putBoolean(Prefs.PREF_GOOGLE_SERVICES_ON, true).commit();
        GameActivity game = startFirstLevel();
        assertTrue(game.GOOGLE_SERVICES_ON);
        assertFalse(game.isSignedIn());
        assertTrue(game.gridView.isShown());
    }

    @Test
    public void theMenuScreenHitReachesTheLog() throws Exception {
        // Cleared first, so only hits logged by this launch can match.
        ShadowLog.clear();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        GameMenuActivity menu = Robolectric.buildActivity(GameMenuActivity.class, launch).setup().get();
        // The expected hit starts with "screen=" followed by the menu's screen name and carries
        // hitType=screenview.
        String screen = "screen=" + menu.getString(R.string.analytics_menu_screen);
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.startsWith(screen) && log.msg.contains("hitType=screenview")));
    }
}
