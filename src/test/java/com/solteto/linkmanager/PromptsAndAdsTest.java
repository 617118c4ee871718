/*
 * Tests the dialogs MainActivity shows from the launch count and from Remote Config values, the
 * native banner's visibility on each screen, and the notification posted by
 * ExampleNotificationExtenderService. Each test starts with cleared prefs (first_start false), no
 * server values and no recorded dialogs. launch and idle come from LaunchAndDrawerTest, so
 * launches pass through SplashScreen and add one to count. Building MainActivity directly skips
 * that increment. shownDialog and buttons read the latest dialog as a whole.
 */
package com.solteto.linkmanager;

import static com.solteto.linkmanager.LaunchAndDrawerTest.idle;
import static com.solteto.linkmanager.LaunchAndDrawerTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solteto.linkmanager.Activitys.Archive;
import com.solteto.linkmanager.Activitys.Categories;
import com.solteto.linkmanager.Activitys.ExampleNotificationExtenderService;
import com.solteto.linkmanager.Activitys.FAQ;
import com.solteto.linkmanager.Activitys.Filter;
import com.solteto.linkmanager.Activitys.FilterFromCategory;
import com.solteto.linkmanager.Activitys.LinkAct;
import com.solteto.linkmanager.Activitys.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch-count prompts, Remote Config prompts, banner ads and the push notification. */
@RunWith(RobolectricTestRunner.class)
public class PromptsAndAdsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().clear().putBoolean("first_start", false).commit();
        FirebaseRemoteConfig.clearServerValues();
        // Without this reset, getLatestAlertDialog could return a dialog from an earlier test.
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.clearServerValues();
    }

    /** The dialog on screen, or null when none shows. */
    private static AlertDialog shownDialog() {
        // Only the latest dialog is looked at. A dismissed one counts as none showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Joins the visible button labels in positive, neutral, negative order, each followed by "|".
     * "Rate|Later|" means Rate is positive, there is no neutral, and Later is negative.
     */
    private static String buttons(AlertDialog dialog) {
        StringBuilder text = new StringBuilder();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                text.append(button.getText()).append('|');
            }
        }
        return text.toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(100);
    }

    @Test
    public void fifthLaunchAsksForRatingAndNinthForSharing() {
        // The splash raises count from 4 to 5, and at 5 MainActivity asks for a rating.
        prefs.edit().putInt("count", 4).commit();
        launch();
        assertEquals(5, prefs.getInt("count", 0));
        assertEquals("Rate|Later|", buttons(shownDialog()));
        click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);

        // From 8 the splash gives 9, which shows the share dialog. Its negative button leaves
        // count at 9.
        prefs.edit().putInt("count", 8).commit();
        launch();
        AlertDialog share = shownDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_dialog_msg),
                shadowOf(share).getMessage().toString());
        click(share, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shownDialog());
        assertEquals(9, prefs.getInt("count", 0));
    }

    @Test
    public void shareDialogSharesOrResetsCount() {
        prefs.edit().putInt("count", 9).commit();
        // Built without the splash, count stays at 9, so the share dialog shows. Its positive
        // button starts a chooser and keeps the count.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(9, prefs.getInt("count", 0));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The neutral button resets count to 0. Built directly with 0, 4, 6 or 10, MainActivity
        // shows no dialog.
        click(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getInt("count", 0));
        for (int count : new int[]{0, 4, 6, 10}) {
            ShadowAlertDialog.reset();
            prefs.edit().putInt("count", count).commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(shownDialog());
        }
    }

    /**
     * Update payload: the first %s is version_code and the second is update_type.
     */
    private static final String UPDATE = "{\"update\":[{\"version_code\":\"%s\",\"update_type\":\"%s\","
            + "\"update_title\":\"New\",\"update_text\":\"Get it\"}]}";

    @Test
    public void updateOfferedWhenServerVersionIsNewer() {
        // Version 12 with type 1 offers Update and Cancel. Update starts an intent whose data ends
        // with id=<package>.
        FirebaseRemoteConfig.setServerValue("update_1", String.format(UPDATE, "12", "1"));
        MainActivity main = launch();
        AlertDialog dialog = shownDialog();
        assertEquals("New", shadowOf(dialog).getTitle().toString());
        assertEquals("Update|Cancel|", buttons(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("id=" + main.getPackageName()));
    }

    /** Starts MainActivity with one Remote Config value on the server; gives the dialog it shows. */
    private static AlertDialog promptFor(String key, String value) {
        // The value is cleared right after the activity is built, so each call sees only its own
        // key.
        ShadowAlertDialog.reset();
        FirebaseRemoteConfig.setServerValue(key, value);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        FirebaseRemoteConfig.clearServerValues();
        return shownDialog();
    }

    @Test
    public void remoteConfigPromptsFollowTypeVersionAndEnable() {
        // Type 2 offers Update and Exit instead, and Exit finishes the activity.
        FirebaseRemoteConfig.setServerValue("update_1", String.format(UPDATE, "13", "2"));
        MainActivity main = launch();
        assertEquals("Update|Exit|", buttons(shownDialog()));
        click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        // No dialog shows for versions 11 or 10, for type 3, for cut-off JSON, for a non-numeric
        // version, or for transfer text that isn't JSON.
        assertNull(promptFor("update_1", String.format(UPDATE, "11", "1")));
        assertNull(promptFor("update_1", String.format(UPDATE, "10", "2")));
        assertNull(promptFor("update_1", String.format(UPDATE, "12", "3")));
        assertNull(promptFor("update_1", "{\"update\":"));
        assertNull(promptFor("update_1", String.format(UPDATE, "twelve", "1")));
        assertNull(promptFor("transfer_1", "not json"));

        String transfer = "{\"transfer\":[{\"enable\":\"%s\",\"transfer_title\":\"Moved\","
                + "\"transfer_text\":\"Get the new app\",\"link\":\"https://store.example/new\"}]}";
        // Transfer shows only when enable is "1". It has a single Install button, with
        // transfer_text as the message.
        assertNull(promptFor("transfer_1", String.format(transfer, "0")));
        AlertDialog install = promptFor("transfer_1", String.format(transfer, "1"));
        assertEquals("Install|", buttons(install));
        assertEquals("Get the new app", shadowOf(install).getMessage().toString());
    }

    private static View banner(Activity activity) {
        return activity.findViewById(R.id.banner_native_card);
    }

    private static void assertBannerShown(Activity activity) {
        // The screen's simple name is the failure message, so a failing loop names its screen.
        assertEquals(activity.getClass().getSimpleName(), View.VISIBLE, banner(activity).getVisibility());
        ViewGroup container = activity.findViewById(R.id.native_banner_ad_container);
        // Exactly one child in the container means one ad view was added.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void mainScreenShowsBannerAndItsTabsHideTheirs() {
        MainActivity main = launch();
        assertBannerShown(main);
        for (int tab : new int[]{R.id.menu_category, R.id.menu_archive}) {
            main.findViewById(tab).performClick();
            idle(100);
            // The category and archive fragments each hold a banner card that must stay gone.
            View fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
            assertEquals(View.GONE, fragment.findViewById(R.id.banner_native_card).getVisibility());
        }
    }

    private static final Class<?>[] SCREENS = {MainActivity.class, LinkAct.class, Filter.class,
            FilterFromCategory.class, Categories.class, Archive.class, FAQ.class};

    @Test
    public void bannersFollowEligibilityAndAdsFlag() {
        for (Class<?> screen : SCREENS) {
            // The raw Class cast lets one loop build activities of different types.
            assertBannerShown((Activity) Robolectric.buildActivity((Class) screen).setup().get());
        }
        // With both the stored flag and the server at 0, every screen hides its banner except FAQ.
        prefs.edit().putInt("adsEnable", 0).commit();
        FirebaseRemoteConfig.setServerValue("ads_1", "{\"ads\":[{\"enable\":\"0\"}]}");
        for (Class<?> screen : SCREENS) {
            Activity activity = (Activity) Robolectric.buildActivity((Class) screen).setup().get();
            if (screen == FAQ.class) {
                assertBannerShown(activity);
            } else {
                assertEquals(screen.getSimpleName(), View.GONE, banner(activity).getVisibility());
            }
        }
        prefs.edit().putInt("adsEnable", 1).commit();
        // With the flag back at 1 but no network, every screen hides its banner, FAQ included.
        LaunchAndDrawerTest.offline();
        for (Class<?> screen : SCREENS) {
            Activity activity = (Activity) Robolectric.buildActivity((Class) screen).setup().get();
            assertEquals(screen.getSimpleName(), View.GONE, banner(activity).getVisibility());
        }
    }

    @Test
    public void pushIsPostedInTheServiceColour() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, ExampleNotificationExtenderService.class)
                .putExtra("title", "Hello").putExtra("alert", "A new tip");
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, using the title and
        // alert extras.
        Robolectric.buildService(ExampleNotificationExtenderService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // Notification.color holds an ARGB int. The title and text come from the title and alert
        // extras.
        assertEquals(0xFF0000FF, posted.get(0).color);
        assertEquals("Hello", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new tip", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
