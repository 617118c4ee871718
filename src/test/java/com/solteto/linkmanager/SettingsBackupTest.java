/*
 * Drives MainActivity's settings tab under Robolectric: the two display switches and their effect
 * on a home card, the FAQ and changelog entries, and backup export and import between the app's
 * files directory and a backup folder on external storage. backupOk opens the tab and confirms the
 * Export or Import dialog, and answer then replies to the storage permission request that an
 * export raises. Results are read from snackbar texts found by Ui.withText, so setUp first resets
 * the shared snackbar queue.
 */
package com.solteto.linkmanager;

import static com.solteto.linkmanager.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.solteto.linkmanager.Activitys.FAQ;
import com.solteto.linkmanager.Activitys.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab of MainActivity: switches, FAQ, changelog, backup export and import. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    /**
     * The app's saved lists in the order the export test pairs them with its texts; index 2 is the
     * archive, which the import test leaves out of the backup.
     */
    static final String[] FILES = {"linkeep-data.json", "linkeep-categories.json", "linkeep-archive.json"};
    /**
     * One link in category Work, so the home list has exactly one card and that card can carry a
     * category chip.
     */
    static final String LINK = "[{\"name\":\"A\",\"url\":\"https://a.example\",\"createdAt\":1,\"category\":\"Work\"}]";

    /**
     * The backup copy of a file, in the SolteToBackupFile folder at the top of external storage,
     * where export writes and import reads.
     */
    static File backup(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), "SolteToBackupFile"), name);
    }

    /** Opens settings and taps Export or Import, then OK in its dialog. */
    static void backupOk(MainActivity main, int button) {
        click(main, R.id.menu_setting);
        click(main, button);
        // The dialog that the Export or Import button opens is the latest ShadowDialog has seen;
        // its OK runs the chosen operation, and idle lets the snackbar or permission request it
        // posts appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
    }

    /**
     * Answers the activity's last permission request as the system would, so it must follow an
     * export that asked; the grant or refusal then decides whether files are copied.
     */
    static void answer(MainActivity main, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        if (granted) {
            // Granting on the shadow app is what later permission checks see; the result callback
            // alone does not change it.
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The request code goes back unchanged, so the activity can match the reply to its own
        // request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Before
    public void setUp() throws Exception {
        // Each test looks for its own snackbar text, which a snackbar left over from an earlier
        // test would keep from showing.
        Ui.freshSnackbars();
    }

    @Test
    public void switchesFaqAndChangelog() throws Exception {
        // A saved link gives the home list a card at index 0 for the visibility checks.
        write(file("linkeep-data.json"), LINK);
        MainActivity main = startMain();
        click(main, R.id.menu_setting);
        // Each switch is tapped once; the checks below show that afterwards the card hides its
        // chip and shows its url.
        click(main, R.id.category_switch);
        click(main, R.id.url_switch);
        click(main, R.id.menu_home);
        // Without a measure and layout pass the RecyclerView has no child views and getChildAt(0)
        // would be null.
        View card = laidOut(main.findViewById(R.id.recyclerview)).getChildAt(0);
        assertEquals(View.GONE, card.findViewById(R.id.chip).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.text_url).getVisibility());

        click(main, R.id.menu_setting);
        assertTrue(((CompoundButton) main.findViewById(R.id.category_switch)).isChecked());
        assertTrue(((CompoundButton) main.findViewById(R.id.url_switch)).isChecked());
        click(main, R.id.faq);
        // FAQ is a separate activity, so the test reads the intent the shadow recorded instead of
        // looking for a view.
        assertEquals(FAQ.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.changelog);
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        changelog.findViewById(R.id.button).performClick();
        assertFalse(changelog.isShowing());
    }

    @Test
    public void exportAsksPermissionThenCopiesTheFiles() throws Exception {
        // Each file gets different text so each copy can be matched to its source; texts[i] goes
        // to FILES[i].
        String[] texts = {LINK, "[\"Work\"]", "[{\"createdAt\":5,\"url\":\"https://x.example\"}]"};
        for (int i = 0; i < 3; i++) {
            write(file(FILES[i]), texts[i]);
        }
        MainActivity main = startMain();
        backupOk(main, R.id.export_backup);
        // A refusal must show permission_denied and copy nothing.
        answer(main, false);
        assertNotNull(withText(main, main.getString(R.string.permission_denied)));
        assertFalse(backup(FILES[0]).exists());

        // Only the system clears an activity's pending request, so the second try starts afresh.
        main = startMain();
        backupOk(main, R.id.export_backup);
        answer(main, true);
        assertNotNull(withText(main, main.getString(R.string.local_backup_export_ok)));
        for (int i = 0; i < 3; i++) {
            // Copies are compared trimmed, so a line end added while writing does not fail the
            // test.
            assertEquals(texts[i], read(backup(FILES[i])).trim());
            // The folder must be empty for the delete in the next step to remove it, since
            // File.delete fails on a non-empty directory.
            backup(FILES[i]).delete();
        }

        // A file stands where the folder should be, so no copy can be written.
        backup("").delete();
        // An empty regular file now takes the folder's path.
        write(backup(""), "");
        main = startMain();
        backupOk(main, R.id.export_backup);
        // No answer call here: the grant from the step before still holds on the shadow app, and
        // export must report its error rather than success.
        assertNull(withText(main, main.getString(R.string.local_backup_export_ok)));
        assertNotNull(withText(main, main.getString(R.string.local_backup_export_error)));
    }

    @Test
    public void importCopiesBackBackupFilesAndHomeShowsThem() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        backupOk(main, R.id.import_backup);
        // No backup folder exists yet, so import reports import_error.
        assertNotNull(withText(main, main.getString(R.string.local_backup_import_error)));

        // The backup holds data and categories but no archive copy.
        backup("").mkdirs();
        write(backup(FILES[0]), LINK);
        write(backup(FILES[1]), "[\"Work\"]");
        // The archive file is set beforehand so the check after import shows it is left as it was
        // when the backup has no archive.
        write(file(FILES[2]), "[]");
        backupOk(main, R.id.import_backup);
        assertNotNull(withText(main, main.getString(R.string.local_backup_import_ok)));
        assertEquals("[\"Work\"]", read(file(FILES[1])).trim());
        assertEquals("[]", read(file(FILES[2])));
        click(main, R.id.menu_home);
        RecyclerView list = laidOut(main.findViewById(R.id.recyclerview));
        // The home list shows the single imported link.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
