package ua.garsarex.remembery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.utils.BillingDataSource;

/**
 * What the tests share: the main looper's clock, the menu started as its launcher starts it, and
 * a user's taps.
 */
final class Screens {

    private Screens() { }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock, and real time for the loaders and timers, until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle(100);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the launcher from its launch intent and runs the clock until the menu shows. */
    static ActivityController<GameMenuActivity> launchMenu() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GameMenuActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<GameMenuActivity> controller =
                Robolectric.buildActivity(GameMenuActivity.class, launch).setup();
        View menu = controller.get().findViewById(R.id.menu_content);
        idleUntil(menu::isShown);
        return controller;
    }

    /**
     * A finger's tap on the screen: down, then up, through the window at a point of the view,
     * given as fractions of its width and height.
     */
    static void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float windowX = at[0] + view.getWidth() * x;
        float windowY = at[1] + view.getHeight() * y;
        View window = view.getRootView();
        assertTrue("off the screen: " + windowX + ", " + windowY,
                view.isShown() && windowX < window.getWidth() && windowY < window.getHeight());
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, windowX, windowY, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, windowX, windowY, 0));
        idle(100);
    }

    /** A finger's tap at the centre of the view. */
    static void tap(View view) {
        tap(view, 0.5f, 0.5f);
    }

    /** Picks an item of a SpinnerICS as a user does: tap it, then the item of its list. */
    static void pick(View spinner, int which) {
        spinner.performClick();
        idle(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle(500);
    }

    /** Taps the first TextView under view that shows text. */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * SharedPrefManager and BillingDataSource keep what their first caller gave them, while each
     * test has a new application.
     */
    static void forgetSingletons() throws Exception {
        Field cached = SharedPrefManager.class.getDeclaredField("sharedPref");
        cached.setAccessible(true);
        cached.set(SharedPrefManager.GetInstance(), null);
        Field billing = BillingDataSource.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
    }
}
