/*
 * Opens the settings fragment from the menu, drives its spinners, switches and the custom colour
 * pickers, and checks what lands in the "preferences" file. Changes that alter the look are
 * expected to finish the menu and start a fresh GameMenuActivity carrying the themeChange extra;
 * relaunched asserts exactly that single start. Every menu built here is recorded in controllers,
 * and tearDown takes each one through pause, stop and destroy. The ShadowBackActivity shadow is
 * installed for the whole class, so Back in these tests pops fragments as on a device.
 */
package ua.garsarex.remembery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.garsarex.remembery.Screens.*;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.fragments.ColorPickerFragment;

/**
 * Settings opened from the menu (job 12), the custom colour picker (job 13) and the
 * personalised-ads consent entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ShadowBackActivity.class)
public class SettingsTest {

    /**
     * Robolectric's Activity.onBackPressed only finishes (robolectric issue 3256); Android first
     * pops the back stack of the activity's fragments, as this does.
     */
    @Implements(Activity.class)
    public static class ShadowBackActivity extends ShadowActivity {
        /**
         * Pops the fragment back stack first and finishes only when there is nothing to pop; once
         * the state is saved the pop is skipped, because the fragment manager refuses transactions
         * after that point.
         */
        @Implementation
        @Override
        protected void onBackPressed() {
            android.app.FragmentManager fm = realActivity.getFragmentManager();
            if (fm.isStateSaved() || !fm.popBackStackImmediate()) realActivity.finish();
        }
    }

    /**
     * An opaque colour used as the custom background and, in the refusal test, also as the cards
     * colour, so the two match exactly.
     */
    private static final int BACKGROUND = 0xFF203040;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file name the app reads, so values the screens store can be checked here directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    /**
     * Every menu this test builds, kept so tearDown can destroy each one.
     */
    private final List<ActivityController<GameMenuActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Runs the lifecycle down in Android's order, so each menu is released before the next
        // test.
        for (ActivityController<GameMenuActivity> c : controllers) c.pause().stop().destroy();
    }

    @Test
    public void settingsOpenFromTheMenuAndBackClosesThem() throws Exception {
        GameMenuActivity menu = openSettings();
        // Visible, not merely added, so the fragment is actually on screen.
        assertTrue(menu.getFragmentManager().findFragmentByTag("settings").isVisible());

        // Goes through the activity, so the shadow above pops the settings fragment instead of
        // finishing the menu.
        menu.onBackPressed();
        idle(500);
        assertNull(menu.getFragmentManager().findFragmentByTag("settings"));
        // Back must close only the settings fragment: the menu stays open and its own content is
        // shown again.
        assertFalse(menu.isFinishing());
        assertTrue(menu.findViewById(R.id.menu_content).isShown());
    }

    @Test
    public void themePickStoresThemeAndRelaunchesTheMenuOnce() throws Exception {
        GameMenuActivity menu = openSettings();
        // Index 1 of the theme spinner is expected to store the light theme.
        pick(menu.findViewById(R.id.theme_spinner), 1);

        // The default 0 is never a resource id, so a missing key fails.
        assertEquals(R.style.AppTheme_Light, prefs.getInt("appTheme", 0));
        // The menu does not restart itself here; the test starts the recorded intent as a new
        // menu.
        Intent relaunch = relaunched(menu);
        GameMenuActivity again = start(relaunch);
        idle(1000);
        // The themeChange extra makes the new menu reopen settings, and it starts nothing further,
        // so the theme change relaunches the menu only once.
        assertNotNull(again.getFragmentManager().findFragmentByTag("settings"));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void languagePickStoresLanguage() throws Exception {
        GameMenuActivity menu = openSettings();
        pick(menu.findViewById(R.id.lang_spinner), 1);

        // The spinner index is stored as is; the default -1 makes a missing key fail.
        assertEquals(1, prefs.getInt("language", -1));
        relaunched(menu);
    }

    @Test
    public void switchStoresItsKey() throws Exception {
        GameMenuActivity menu = openSettings();
        // The default comes from the resources, so a single tap must store its opposite.
        boolean hidden = app.getResources().getBoolean(R.bool.hide_found_pairs);
        menu.findViewById(R.id.hide_found_pairs_text_view).performClick();

        // Using the resource value as the fallback means the assertion can pass only if the key
        // was actually written.
        assertEquals(!hidden, prefs.getBoolean("hideFoundPairs", hidden));
    }

    @Test
    public void consentAnswerIsStored() throws Exception {
        GameMenuActivity menu = openSettings();
        menu.findViewById(R.id.personalizedAds_text_view).performClick();
        idle(500);
        // The positive answer is stored as npa "0", meaning personalised ads.
        message(menu).findViewById(R.id.message_positive_button).performClick();
        idle(500);

        assertEquals("0", prefs.getString("personalizedAdsConsent", null)); // npa=0: personalised
        // The answer also dismisses the message fragment.
        assertFalse(menu.getFragmentManager().findFragmentByTag("message").isAdded());
    }

    @Test
    public void customColoursApplyBackgroundThenCards() throws Exception {
        GameMenuActivity menu = openSettings();
        int cards = applyBackgroundThenCards(menu, 0xFFFFC107);

        // The stored colour is the one the cards picker reported, returned by the helper.
        assertEquals(cards, prefs.getInt("cardsColor", 0));
        // Applying both custom colours switches the stored theme to AppTheme_BaseDark.
        assertEquals(R.style.AppTheme_BaseDark, prefs.getInt("appTheme", 0));
        relaunched(menu);
    }

    @Test
    public void cardColourCloseToTheBackgroundIsRefused() throws Exception {
        GameMenuActivity menu = openSettings();
        // The cards colour equals the background, so the second apply is refused; backgroundColor
        // was already stored by the first apply.
        applyBackgroundThenCards(menu, BACKGROUND);

        // A refused pick stores neither the cards colour nor a theme, shows a message and does not
        // relaunch the menu.
        assertFalse(prefs.contains("cardsColor"));
        assertFalse(prefs.contains("appTheme"));
        assertNotNull(message(menu));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void cancelClosesThePicker() throws Exception {
        GameMenuActivity menu = openSettings();
        // Index 2 is the custom theme, which opens the background picker.
        pick(menu.findViewById(R.id.theme_spinner), 2);
        picker(menu).getView().findViewById(R.id.color_picker_cancel).performClick();
        idle(1000);

        assertNull(menu.getFragmentManager().findFragmentByTag("color_picker"));
        assertTrue(menu.getFragmentManager().findFragmentByTag("settings").isVisible());
        // Cancelling before apply leaves no background colour stored.
        assertFalse(prefs.contains("backgroundColor"));
    }

    // Custom theme: the background picker applies BACKGROUND, then the cards picker the given
    // colour. Returns the cards colour the picker held.
    private int applyBackgroundThenCards(GameMenuActivity menu, int cards) {
        pick(menu.findViewById(R.id.theme_spinner), 2);
        ColorPickerFragment background = picker(menu);
        background.picker.setColor(BACKGROUND);
        // Compares against the colour the picker reports rather than the value passed in, so the
        // check holds whatever the picker does to the colour.
        int shown = background.picker.getColor();
        background.getView().findViewById(R.id.color_picker_apply).performClick();
        // Gives the fragment transaction time to run before the next picker is looked up.
        idle(1000);
        assertEquals(shown, prefs.getInt("backgroundColor", 0));

        ColorPickerFragment card = picker(menu);
        // Applying the background swaps in a separate picker instance for the cards.
        assertNotSame(background, card);
        card.picker.setColor(cards);
        shown = card.picker.getColor();
        card.getView().findViewById(R.id.color_picker_apply).performClick();
        idle(1000);
        return shown;
    }

    private GameMenuActivity openSettings() throws InterruptedException {
        // Recorded so tearDown destroys this menu too.
        ActivityController<GameMenuActivity> c = launchMenu();
        controllers.add(c);
        GameMenuActivity menu = c.get();
        // clickText must find the settings entry by its visible text; if it does not, the
        // assertion fails.
        assertTrue(clickText(menu.findViewById(R.id.menu_content), app.getString(R.string.menu_settings)));
        // Lets the settings fragment's transaction finish before callers look it up.
        idle(1000);
        return menu;
    }

    private GameMenuActivity start(Intent intent) {
        ActivityController<GameMenuActivity> c = Robolectric.buildActivity(GameMenuActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    // The menu finished itself and started a fresh menu for the new look.
    private static Intent relaunched(Activity menu) {
        // Exactly one activity may be started: GameMenuActivity with themeChange set. The second
        // lookup must be empty, and the old menu must be finishing.
        idle(500);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("themeChange", false));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(menu.isFinishing());
        return next;
    }

    private static ColorPickerFragment picker(Activity menu) {
        Fragment picker = menu.getFragmentManager().findFragmentByTag("color_picker");
        // The instanceof test also fails on null, so a missing picker fails here.
        assertTrue(picker instanceof ColorPickerFragment && picker.isVisible());
        return (ColorPickerFragment) picker;
    }

    private static View message(Activity menu) {
        Fragment message = menu.getFragmentManager().findFragmentByTag("message");
        // Returns the fragment's view, so callers can find its buttons.
        assertTrue(message.isAdded());
        return message.getView();
    }

}
