/*
 * Helpers shared by the Robolectric tests: reading and writing the app's files, draining the main
 * looper, starting MainActivity without its tutorial, clicking, finding a view by its text, laying
 * out a RecyclerView, and reaching private fields of Material and ItemTouchHelper by reflection.
 * Actions end with idle so that work they post, such as snackbars, dialogs and adapter updates,
 * has run before a test asserts.
 */
package com.solteto.linkmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.linkmanager.Activitys.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Small helpers shared by this project's Robolectric tests. */
final class Ui {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Where the app saves its lists, under the application's files directory.
     */
    static File file(String name) {
        return new File(app().getFilesDir(), name);
    }

    /**
     * Files.write creates the file or truncates an existing one; the parent folder must already
     * exist, otherwise it throws.
     */
    static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    static String read(File f) throws Exception {
        // The whole file as UTF-8 with nothing trimmed; callers trim where a trailing newline may
        // appear.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Material's SnackbarManager is a static singleton: a snackbar left showing by an earlier test,
     * whose timeout died with that test's looper, would queue every later snackbar behind it.
     */
    static void freshSnackbars() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // Emptying the static field makes SnackbarManager.getInstance build a fresh manager with
        // no current snackbar on its next call.
        manager.set(null, null);
    }

    static void idle() {
        // Runs every task due now on the main looper; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity as the launcher leaves it, without the first-start tutorial. */
    static MainActivity startMain() {
        // commit writes synchronously, so MainActivity already reads first_start as false when it
        // is created and skips the tutorial.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("first_start", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void click(Activity a, int id) {
        // idle lets whatever the click handler posted run before the caller checks the result.
        a.findViewById(id).performClick();
        idle();
    }

    /** The last-added view under root that shows exactly this text (the newest snackbar's), or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are searched last to first, depth first, so among views with the same text
            // the one added latest wins; a newer snackbar is found before an older one.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View withText(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    static RecyclerView laidOut(RecyclerView list) {
        // measure(0, 0) passes an unspecified size; the layout to 1080 by 1920 then makes the list
        // bind its items into child views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The callback of the ItemTouchHelper attached to list, to swipe or drag as a finger would. */
    static ItemTouchHelper.Callback touch(RecyclerView list) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // ItemTouchHelper is itself an item decoration; this expects it at index 0, and reading
        // mCallback fails if another decoration sits there.
        return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
    }

    /** As on a device with no app for a link: only the system's chooser opens. */
    static void onlyChooserOpens() throws Exception {
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(chooser, filter);
        // With activity checks on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException, so only the chooser can open.
        shadowOf(app()).checkActivities(true);
    }
}
