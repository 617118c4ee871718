/*
 * Drives the category chips and the link archive through MainActivity's tabs, the Categories and
 * Archive activities on their own, and an ACTION_SEND share. Each step's result is checked by
 * reading the JSON files in app storage. Helpers turn the chip group and the archive list into
 * short strings. The swipe and drag helpers call the list's ItemTouchHelper callback directly
 * instead of simulating touches. Files are read after a tab switch or a pause.
 */
package com.solteto.linkmanager;

import static com.solteto.linkmanager.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.links2.ArchiveAdapter;
import app.links2.LinkArchive;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.solteto.linkmanager.Activitys.Archive;
import com.solteto.linkmanager.Activitys.Categories;
import com.solteto.linkmanager.Activitys.FilterFromCategory;
import com.solteto.linkmanager.Activitys.LinkAct;
import com.solteto.linkmanager.Activitys.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Categories and archive, as the tabs, their own activities and a share start them. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesArchiveTest {
    /**
     * A has category Work and B has Work only as its subCategory, so a filter for Work finds two
     * links. C is under Art.
     */
    static final String LINKS = "[{\"name\":\"A\",\"url\":\"https://a.example\",\"createdAt\":1,\"category\":\"Work\"},"
            + "{\"name\":\"B\",\"url\":\"https://b.example\",\"createdAt\":2,\"subCategory\":\"Work\"},"
            + "{\"name\":\"C\",\"url\":\"https://c.example\",\"createdAt\":3,\"category\":\"Art\"}]";
    /**
     * Three archived URLs, x, y and z, in that order. The helpers below identify each entry by
     * that one letter.
     */
    static final String ARCHIVE = "[{\"createdAt\":11,\"url\":\"https://x.example\"},"
            + "{\"createdAt\":12,\"url\":\"https://y.example\"},{\"createdAt\":13,\"url\":\"https://z.example\"}]";

    /**
     * Joins the chip labels in child order, so the result shows the order the screen sorted them
     * into.
     */
    static String chips(ChipGroup group) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            s.append(((Chip) group.getChildAt(i)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    static void closeChip(ChipGroup group, int at) {
        ((Chip) group.getChildAt(at)).performCloseIconClick();
        idle();
    }

    /** Taps a chip and checks that FilterFromCategory shows the two links of category Work. */
    static void chipOpensWork(Activity a, View chip) {
        chip.performClick();
        // The chip does not list links itself. It starts FilterFromCategory with the category
        // under link_category, and the test then builds that activity from the intent.
        Intent filter = shadowOf(a).getNextStartedActivity();
        assertEquals("Work", filter.getStringExtra("link_category"));
        FilterFromCategory shown = Robolectric.buildActivity(FilterFromCategory.class, filter).setup().get();
        // The count is two because the filter counts A by its category and B by its subCategory.
        assertEquals(2, laidOut(shown.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Before
    public void setUp() throws Exception {
        Ui.freshSnackbars();
    }

    @Test
    public void categoriesTabAddsRemovesSavesAndFilters() throws Exception {
        // The file lists Work before Art, yet the chips come out as Art Work, so the tab sorts
        // them.
        write(file("linkeep-categories.json"), "[\"Work\",\"Art\"]");
        write(file("linkeep-data.json"), LINKS);
        MainActivity main = startMain();
        click(main, R.id.menu_category);
        ChipGroup group = main.findViewById(R.id.chip_group);
        assertEquals("Art Work", chips(group));

        TextInputLayout input = main.findViewById(R.id.new_label_text);
        // Saving with an empty field sets the error, and typing clears it again without another
        // save.
        click(main, R.id.save_icon);
        assertEquals(main.getString(R.string.error_category), input.getError());
        ((EditText) main.findViewById(R.id.CategoryTextEdit)).setText("Music");
        assertNull(input.getError());
        click(main, R.id.save_icon);
        // Music goes between Art and Work, which keeps the sorted order.
        assertEquals("Art Music Work", chips(group));

        // An Undo takes back its own removal only: the earlier one is still saved on pause.
        closeChip(group, 0);
        // Index 0 removes Art and leaves Music Work, so index 1 then removes Work. The Undo brings
        // back only Work.
        closeChip(group, 1);
        withText(main, main.getString(R.string.undo)).performClick();
        assertEquals("Music Work", chips(group));
        click(main, R.id.menu_home);
        // Switching to home saves the categories without Art.
        assertEquals("[\"Music\",\"Work\"]", read(file("linkeep-categories.json")));

        click(main, R.id.menu_category);
        // In the rebuilt group Music sorts first, so index 1 is Work.
        chipOpensWork(main, ((ChipGroup) main.findViewById(R.id.chip_group)).getChildAt(1));
    }

    @Test
    public void categoriesActivityWorksOnItsOwn() throws Exception {
        write(file("linkeep-data.json"), LINKS);
        ActivityController<Categories> controller = Robolectric.buildActivity(Categories.class).setup();
        Categories screen = controller.get();
        ChipGroup group = screen.findViewById(R.id.chip_group);
        View empty = screen.findViewById(R.id.category_text);
        // The empty hint shows while no chip exists.
        assertEquals(View.VISIBLE, empty.getVisibility());
        click(screen, R.id.save_icon);
        assertEquals(screen.getString(R.string.error_category),
                ((TextInputLayout) screen.findViewById(R.id.new_label_text)).getError());
        ((EditText) screen.findViewById(R.id.CategoryTextEdit)).setText("Work");
        click(screen, R.id.save_icon);
        ((EditText) screen.findViewById(R.id.CategoryTextEdit)).setText("Art");
        click(screen, R.id.save_icon);
        // Adding Work and then Art hides the hint as soon as a chip exists.
        assertEquals(View.GONE, empty.getVisibility());

        closeChip(group, 0);
        // Art sorts first, so two removals at index 0 take Art and then Work, and the empty hint
        // returns.
        closeChip(group, 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        withText(screen, screen.getString(R.string.undo)).performClick();
        // The Undo restores only the last removal, which is Work.
        assertEquals("Work", chips(group));
        assertEquals(View.GONE, empty.getVisibility());
        controller.pause();
        // Pausing the activity writes the categories file.
        assertEquals("[\"Work\"]", read(file("linkeep-categories.json")));
        chipOpensWork(screen, group.getChildAt(0));
    }

    static String urls(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (LinkArchive item : ((ArchiveAdapter) list.getAdapter()).getItems()) {
            s.append(item.getUrl().substring(8, 9));
        }
        return s.toString();
    }

    /** On x,y,z: swipes x and then y away and undoes y, leaving y,z. */
    static void swipeTwoUndoOne(Activity a, RecyclerView list) throws Exception {
        ItemTouchHelper.Callback touch = touch(laidOut(list));
        // START and END both remove an entry. The list is laid out again before the second swipe
        // because x is gone and y now sits at position 0.
        touch.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        touch.onSwiped(laidOut(list).findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        idle();
        // After two removals the header counts one entry left.
        assertEquals("1 " + a.getString(R.string.archive_text), ((TextView) a.findViewById(R.id.archive_text)).getText());
        withText(a, a.getString(R.string.undo)).performClick();
        // Only y comes back, and it is placed ahead of z.
        assertEquals("yz", urls(list));
    }

    static void drag(RecyclerView list) throws Exception {
        laidOut(list);
        // Moving position 0 onto position 1 swaps the first two entries.
        touch(list).onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
    }

    @Test
    public void archiveTabSwipesDragsAndCardButtonsWork() throws Exception {
        write(file("linkeep-archive.json"), ARCHIVE);
        MainActivity main = startMain();
        click(main, R.id.menu_archive);
        assertEquals("3 " + main.getString(R.string.archive_text), ((TextView) main.findViewById(R.id.archive_text)).getText());
        swipeTwoUndoOne(main, main.findViewById(R.id.recyclerview));
        click(main, R.id.menu_home);
        // [^x]* cannot pass any x, and every URL contains one in example. The pattern therefore
        // matches only when y.example is the first URL written, with z after it.
        assertTrue(read(file("linkeep-archive.json")).matches("\\[[^x]*y\\.example.*z\\.example.*"));
        click(main, R.id.menu_archive);
        drag(main.findViewById(R.id.recyclerview));
        click(main, R.id.menu_home);
        // After the drag, z is written before y.
        assertTrue(read(file("linkeep-archive.json")).matches(".*z\\.example.*y\\.example.*"));

        click(main, R.id.menu_archive);
        // After the drag, position 1 holds y.
        View card = laidOut(main.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(1).itemView;
        card.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://y.example", open.getDataString());
        // After Ui.onlyChooserOpens, the same tap starts a chooser, and the view intent travels
        // inside it as EXTRA_INTENT.
        onlyChooserOpens();
        card.performClick();
        open = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://y.example", open.getDataString());
        card.findViewById(R.id.button_copy).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://y.example", clip.getPrimaryClip().getItemAt(0).getText());
        card.findViewById(R.id.button_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://y.example", share.getStringExtra(Intent.EXTRA_TEXT));

        card.findViewById(R.id.button_add).performClick();
        // Adding the archived link opens LinkAct from the started intent, with the URL already
        // filled in.
        LinkAct linkAct = Robolectric.buildActivity(LinkAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("https://y.example", ((EditText) linkAct.findViewById(R.id.textEdit2)).getText().toString());
        ((EditText) linkAct.findViewById(R.id.textEdit1)).setText("Why");
        linkAct.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Intent saved = shadowOf(linkAct).getNextStartedActivity();
        // Saving moves the link out of the archive, so its URL is gone from the archive file.
        assertFalse(read(file("linkeep-archive.json")).contains("y.example"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, saved).setup().get();
        idle();
        RecyclerView links = laidOut(home.findViewById(R.id.recyclerview));
        // This test wrote no links file, so the home list holds only the newly saved link.
        assertEquals(1, links.getAdapter().getItemCount());
        assertEquals("Why", ((TextView) links.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
    }

    static ActivityController<Archive> share(String text) {
        // Builds the intent the way another app's share would, then starts Archive with it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(Archive.class, send).setup();
    }

    @Test
    public void sharedTextIsArchivedAndArchiveActivityEditsIt() throws Exception {
        write(file("linkeep-archive.json"), ARCHIVE);
        ActivityController<Archive> controller = share("look https://n.example here");
        Archive archive = controller.get();
        // The URL is taken out of the surrounding words and placed first: n, then x, y and z.
        assertEquals("nxyz", urls(archive.findViewById(R.id.recyclerview)));
        // This uses the same [^x]* pattern: n.example must be the first URL in the file, which
        // shows the share was saved straight away.
        assertTrue(read(file("linkeep-archive.json")).matches("\\[[^x]*n\\.example.*x\\.example.*"));
        archive.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.button).performClick();
        assertFalse(help.isShowing());
        // The first Archive is torn down before the file is reset for the second share.
        controller.pause().stop().destroy();

        write(file("linkeep-archive.json"), ARCHIVE);
        controller = share("no link in here");
        archive = controller.get();
        idle();
        // Text without a URL adds nothing and shows the error snackbar.
        assertNotNull(withText(archive, archive.getString(R.string.error_archive)));
        RecyclerView list = archive.findViewById(R.id.recyclerview);
        assertEquals("xyz", urls(list));
        swipeTwoUndoOne(archive, list);
        controller.pause();
        // Pausing Archive saves the swipes and the undo.
        assertTrue(read(file("linkeep-archive.json")).matches("\\[[^x]*y\\.example.*z\\.example.*"));
        // The activity is resumed before the drag so that the next pause writes the new order.
        controller.resume();
        drag(list);
        controller.pause();
        assertTrue(read(file("linkeep-archive.json")).matches(".*z\\.example.*y\\.example.*"));
    }
}
