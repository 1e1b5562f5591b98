/*
 * Robolectric tests for buying the full game through BillingDataSource and for the message dialogs
 * the menu shows: purchase, rating, sound and promo. Every launch goes through launchMenu, and
 * each controller is kept in a list so tearDown destroys all of them, even in a test that launches
 * several menus. A message is found as a framework Fragment tagged "message" in the activity's
 * framework FragmentManager, while the theme pages are support fragments. forgetSingletons runs
 * before and after every test.
 */
package ua.garsarex.remembery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.garsarex.remembery.Screens.*;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.fragments.PurchaseDialogFragment;
import ua.garsarex.remembery.fragments.ThemeFragment;
import ua.garsarex.remembery.utils.BillingDataSource;

/**
 * Buying the full game from the menu (job 14) and the messages the menu starts (job 15).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    /**
     * A list, because the rating test launches three menus in turn.
     */
    private final List<ActivityController<GameMenuActivity>> controllers = new ArrayList<>();

    @Before
    @After
    public void reset() throws Exception {
        forgetSingletons();
    }

    @After
    public void tearDown() {
        for (ActivityController<GameMenuActivity> c : controllers) c.pause().stop().destroy();
    }

    @Test
    public void upgradeGoesThroughBillingToTheStoreAndTheGameStaysUnbought() throws Exception {
        GameMenuActivity menu = launch();
        View upgrade = menu.findViewById(R.id.upgrade_button);
        assertTrue(upgrade.isShown());
        upgrade.performClick();
        // Lets the dialog be added before it is looked up.
        idle(500);
        Fragment dialog = shownMessage(menu);
        assertTrue(dialog instanceof PurchaseDialogFragment);

        // Clears the log so only lines written after the click are searched.
        ShadowLog.clear();
        dialog.getView().findViewById(R.id.message_positive_button).performClick();
        idle(500);
        // After the click the billing source logs a line naming the full game's SKU; the checks
        // that follow show that nothing was bought and the dialog closed.
        assertTrue(ShadowLog.getLogsForTag("BillingDataSource").stream()
                .anyMatch(log -> log.msg.contains(BillingDataSource.SKU_FULL_GAME)));
        assertFalse(prefs.getBoolean("gameBought", false));
        assertTrue(upgrade.isShown());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void paidPurchaseStoresBoughtAndHidesTheUpgrade() throws Exception {
        GameMenuActivity menu = launch();
        // In the billing library's purchase JSON, purchaseState 0 means purchased.
        Purchase paid = new Purchase(
                "{\"productId\":\"full_game\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "sig");
        // Calls the purchase listener directly, as if the store had reported the purchase.
        BillingDataSource.getInstance(app).onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(paid));
        idle(1000);

        assertTrue(prefs.getBoolean("gameBought", false));
        // Buying also turns the banner off.
        assertFalse(prefs.getBoolean("banner", true));
        assertEquals(View.GONE, menu.findViewById(R.id.upgrade_button).getVisibility());
        // Every attached support fragment is cast to ThemeFragment, so all of them have to be
        // theme pages, and each must now be opened.
        for (androidx.fragment.app.Fragment page : menu.getSupportFragmentManager().getFragments()) {
            assertTrue(((ThemeFragment) page).themeIsOpened); // every pack
        }
    }

    @Test
    public void ratingMessageOnEveryFifthLaunchUnlessNeverRate() throws Exception {
        // From 3 stored launches, the next launch shows no message and the one after it shows the
        // rating bar; with 9 stored and neverRate set, the launch that would show it shows
        // nothing.
        prefs.edit().putInt("launchTimes", 3).commit();
        assertNull(shownMessage(launch()));
        assertTrue(shownMessage(launch()).getView().findViewById(R.id.rating_bar).isShown());

        prefs.edit().putInt("launchTimes", 9).putBoolean("neverRate", true).commit();
        assertNull(shownMessage(launch()));
    }

    @Test
    public void soundSwitchTogglesSound() throws Exception {
        GameMenuActivity menu = launch();
        // The resource default is also the fallback when the preference is read.
        boolean sound = app.getResources().getBoolean(R.bool.sound);
        // The menu item is found by its text; clickText returns false when no TextView shows it,
        // which fails the assertion.
        assertTrue(clickText(menu.findViewById(R.id.menu_content), app.getString(R.string.menu_sound)));
        idle(500);

        shownMessage(menu).getView().findViewById(R.id.sound_button).performClick();
        // One click flips the stored setting.
        assertEquals(!sound, prefs.getBoolean("sound", sound));
    }

    @Test
    public void promoMessageShows() throws Exception {
        GameMenuActivity menu = launch();
        assertTrue(clickText(menu.findViewById(R.id.menu_content), app.getString(R.string.menu_more_games)));
        idle(500);

        View promo = shownMessage(menu).getView();
        assertEquals(app.getString(R.string.app_promo_title),
                ((TextView) promo.findViewById(R.id.message_title)).getText().toString());
        // The promo image container holds exactly one child.
        assertEquals(1, ((ViewGroup) promo.findViewById(R.id.app_promo_image)).getChildCount());
    }

    private GameMenuActivity launch() throws InterruptedException {
        ActivityController<GameMenuActivity> c = launchMenu();
        // Recorded so tearDown destroys it as well.
        controllers.add(c);
        return c.get();
    }

    // The message the menu shows now, or null.
    private static Fragment shownMessage(Activity menu) {
        // Messages live in the framework FragmentManager, not the support one that holds the theme
        // pages.
        Fragment message = menu.getFragmentManager().findFragmentByTag("message");
        // isAdded leaves out a fragment the manager can still find but that is no longer attached.
        return message != null && message.isAdded() ? message : null;
    }

}
