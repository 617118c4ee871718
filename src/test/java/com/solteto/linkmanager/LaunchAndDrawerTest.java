/*
 * Robolectric tests that drive the app's start path. SplashScreen is built first, the main
 * looper's simulated clock is advanced with idle, and the intent the splash starts is used to
 * build MainActivity. Each test begins with cleared default SharedPreferences, with first_start
 * set to false, and with no Remote Config server values. Delays are checked by stepping the clock
 * to just before a deadline and then to it. The static helpers idle, offline and launch are shared
 * with PromptsAndAdsTest.
 */
package com.solteto.linkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solteto.linkmanager.Activitys.ExitActivity;
import com.solteto.linkmanager.Activitys.InternalBrowserActivity;
import com.solteto.linkmanager.Activitys.MainActivity;
import com.solteto.linkmanager.Activitys.SplashScreen;

import app.links.ui.ArchiveFragment;
import app.links.ui.CategoriesFragment;
import app.links.ui.LinkListFragment;
import app.links.ui.SettingsFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch through SplashScreen, the drawer, back and exit, and the first-start tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndDrawerTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Ui.freshSnackbars();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Clearing removes count and adsEnable left by earlier tests. Setting first_start to false
        // keeps the first-start tutorial overlay from covering the screen, and the tutorial test
        // removes the key to run it.
        prefs.edit().clear().putBoolean("first_start", false).commit();
        // Server values are reset here and again in tearDown, so an ads_1, update_1 or transfer_1
        // value set by one test never reaches the next.
        FirebaseRemoteConfig.clearServerValues();
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.clearServerValues();
    }

    /**
     * Advances the main looper's simulated clock by millis and runs every task that falls due. All
     * delays in these tests pass only through this method.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity checks see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts the app from its launcher activity and opens the MainActivity that it starts. */
    static MainActivity launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // 3000 ms is the splash delay when online, as the first splash test pins down.
        idle(3000);
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // start can be read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built with the splash's own intent, so it gets whatever extras the
        // splash put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(500);
        return main;
    }

    private static Intent started(Activity activity) {
        // Because each call consumes the oldest pending start, a second call returns the next
        // start or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashCountsFetchesAdsFlagAndOpensMainAfterThreeSeconds() {
        // The fetch is expected to store 0 even though the first entry has enable "1".
        FirebaseRemoteConfig.setServerValue("ads_1", "{\"ads\":[{\"enable\":\"1\"},{\"enable\":\"0\"}]}");
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash adds one to count on every create; prefs start empty here, so the first
        // launch gives 1.
        assertEquals(1, prefs.getInt("count", 0));
        assertFalse(splash.get().getSupportActionBar().isShowing());
        // At 2900 ms the fetched flag is already saved, but MainActivity has not been started yet.
        idle(2900);
        assertEquals(0, prefs.getInt("adsEnable", -1));
        assertNull(started(splash.get()));
        idle(100);
        assertEquals(MainActivity.class.getName(), started(splash.get()).getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashKeepsAdsFlagOnBadOrNoFetchWaitsTwoSecondsOfflineAndLeavingCancels() {
        prefs.edit().putInt("adsEnable", 0).commit();
        FirebaseRemoteConfig.setServerValue("ads_1", "{\"ads\":[{\"enable\":");
        // The JSON is cut short, so parsing can't yield a flag. The stored 0 must survive that.
        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        // Pausing and stopping before the delay ends means nothing is started and the splash
        // doesn't finish, even after 5000 ms.
        left.pause().stop();
        idle(5000);
        assertNull(started(left.get()));
        assertFalse(left.get().isFinishing());
        assertEquals(0, prefs.getInt("adsEnable", -1));

        offline();
        FirebaseRemoteConfig.setServerValue("ads_1", "{\"ads\":[{\"enable\":\"1\"}]}");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Prefs aren't cleared between the two splashes in this test, so the count reaches 2.
        assertEquals(2, prefs.getInt("count", 0));
        // When offline the splash waits 2000 ms instead of 3000. The server's enable "1" is never
        // fetched, so adsEnable stays 0.
        idle(1900);
        assertNull(started(splash));
        idle(100);
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals(0, prefs.getInt("adsEnable", -1));
    }

    private static int pillColor(MainActivity main, int id) {
        // The tab pill's background must be a GradientDrawable. Its fill is read as a
        // ColorStateList, and its default colour is compared.
        return ((GradientDrawable) main.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private static void assertTab(MainActivity main, Class<?> fragment, int title, int pill) {
        // The 100 ms lets the fragment transaction commit before the container is inspected.
        idle(100);
        assertTrue(fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // Only the selected tab's pill uses color_bg_nav, and the other three must be white.
        // btnSwitchLay shows only on the link list.
        assertEquals(main.getColor(R.color.color_bg_nav), pillColor(main, pill));
        for (int other : new int[]{R.id.view_home, R.id.view_cat, R.id.view_archive, R.id.view_setting}) {
            if (other != pill) {
                assertEquals(main.getColor(R.color.white), pillColor(main, other));
            }
        }
        int expected = fragment == LinkListFragment.class ? View.VISIBLE : View.GONE;
        assertEquals(expected, main.findViewById(R.id.btnSwitchLay).getVisibility());
    }

    /** Runs the drawer's slide as the frames that draw it would. */
    private static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms give one simulated second. Each computeScroll call moves the drawer's
        // slide one frame, because nothing draws frames under Robolectric.
        for (int i = 0; i < 50; i++) {
            idle(20);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensClosesAndItsRowsSwitchTabsAndOpenScreens() {
        MainActivity main = launch();
        // There is no action bar: the screen uses its own toolbar, and action_nav there toggles
        // the drawer.
        assertNull(main.getSupportActionBar());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.action_nav).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.action_nav).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // The drawer rows switch the same tabs the bottom bar does, and each switch is checked for
        // fragment, title, pill colour and button.
        main.findViewById(R.id.layout_category).performClick();
        assertTab(main, CategoriesFragment.class, R.string.category, R.id.view_cat);
        main.findViewById(R.id.layout_archive).performClick();
        assertTab(main, ArchiveFragment.class, R.string.archive, R.id.view_archive);
        main.findViewById(R.id.layout_setting).performClick();
        assertTab(main, SettingsFragment.class, R.string.settings, R.id.view_setting);
        main.findViewById(R.id.layout_home).performClick();
        assertTab(main, LinkListFragment.class, R.string.app_name, R.id.view_home);

        // Rate opens a dialog, share fires a chooser whose text ends with id=<package>, and
        // privacy opens InternalBrowserActivity.
        main.findViewById(R.id.layout_rate).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        main.findViewById(R.id.layout_share).performClick();
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + main.getPackageName()));
        main.findViewById(R.id.layout_privacy).performClick();
        assertEquals(InternalBrowserActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void backReturnsHomeThenExitsThroughExitAd() {
        MainActivity main = launch();
        // menu_archive is the bottom bar's archive item. Back from any tab other than home returns
        // home without finishing.
        main.findViewById(R.id.menu_archive).performClick();
        idle(100);
        main.onBackPressed();
        assertTab(main, LinkListFragment.class, R.string.app_name, R.id.view_home);
        assertFalse(main.isFinishing());

        // With ads on by default, back on home finishes MainActivity and starts ExitActivity.
        main.onBackPressed();
        Intent exit = started(main);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(main.isFinishing());
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        // ExitActivity finishes 1000 ms after back: it is still open at 900 ms and finishing at
        // 1000 ms.
        exitActivity.onBackPressed();
        idle(900);
        assertFalse(exitActivity.isFinishing());
        idle(100);
        assertTrue(exitActivity.isFinishing());
    }

    private static TextView snackbarText(Activity activity) {
        return activity.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void backWithAdsOffNeedsASecondPressWithinTwoSeconds() {
        FirebaseRemoteConfig.setServerValue("ads_1", "{\"ads\":[{\"enable\":\"0\"}]}");
        MainActivity main = launch();
        // With ads off, the first back shows the press_again_exit snackbar. The second press comes
        // 2600 ms later, outside the two-second window, so it counts as a new first press. The
        // third press comes 1500 ms after that and exits without starting ExitActivity.
        main.onBackPressed();
        idle(100);
        assertEquals(main.getString(R.string.press_again_exit), snackbarText(main).getText().toString());
        idle(2500);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(started(main));
    }

    private static TapTargetView tapTarget(Activity activity) {
        // The tutorial overlay is added as a direct child of the window's decor view, so only that
        // level is scanned.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the tutorial's overlay at the centre of the given view (or at its top-left corner). */
    private static void tapOverlay(Activity activity, View target) {
        TapTargetView overlay = tapTarget(activity);
        int[] at = new int[2];
        int[] origin = new int[2];
        overlay.getLocationOnScreen(origin);
        float x = 1;
        float y = 1;
        if (target != null) {
            target.getLocationOnScreen(at);
            // Converts the target's centre into overlay-local coordinates. Integer halves drop the
            // odd pixel, so a 101-pixel width gives an offset of 50.
            x = at[0] - origin[0] + target.getWidth() / 2;
            y = at[1] - origin[1] + target.getHeight() / 2;
        }
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart form a tap. The 2000 ms idle afterwards lets the overlay
        // animate to the next step.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(2000);
    }

    @Test
    public void firstStartTutorialRunsOverBarItemsOnce() {
        // Removing the key makes the app read its default, which starts the tutorial.
        prefs.edit().remove("first_start").commit();
        MainActivity main = launch();
        idle(2000);
        // There are five steps, and menu_add is the target twice, at the second and fifth steps.
        int[] steps = {R.id.menu_category, R.id.menu_add, R.id.menu_archive, R.id.menu_setting, R.id.menu_add};
        for (int step : steps) {
            assertNotNull(tapTarget(main));
            // first_start stays true until the last step is done, so an interrupted tutorial runs
            // again on the next start.
            assertTrue(prefs.getBoolean("first_start", true));
            tapOverlay(main, main.findViewById(step));
        }
        assertNull(tapTarget(main));
        assertFalse(prefs.getBoolean("first_start", true));
        MainActivity again = launch();
        idle(2000);
        assertNull(tapTarget(again));

        prefs.edit().remove("first_start").commit();
        main = launch();
        idle(2000);
        // Taps outside the target leave an overlay showing on the first four steps. After four
        // target taps, an outside tap on the fifth step ends the tutorial and clears the flag.
        for (int i = 0; i < 4; i++) {
            tapOverlay(main, null);
            assertNotNull(tapTarget(main));
            tapOverlay(main, main.findViewById(steps[i]));
        }
        assertTrue(prefs.getBoolean("first_start", true));
        tapOverlay(main, null);
        assertNull(tapTarget(main));
        assertFalse(prefs.getBoolean("first_start", true));
    }
}
