/*
 * Runs the home list's tasks end to end through MainActivity, LinkAct and Filter. The tasks are
 * showing saved links, adding, editing, validating, deleting with undo, dragging, opening,
 * copying, sharing, switching layout, searching, filtering by category and adding categories. Each
 * test starts from the same two JSON files and from cleared preferences. It drives the views
 * directly, follows the intents the app starts and builds the next activity from them. Saved
 * results are read back from the files, mostly after MainActivity is paused.
 */
package com.solteto.linkmanager;

import static com.solteto.linkmanager.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.solteto.linkmanager.Activitys.Filter;
import com.solteto.linkmanager.Activitys.LinkAct;
import com.solteto.linkmanager.Activitys.MainActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's link jobs, each run from MainActivity as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

    /**
     * Docs has category Work and subCategory Read, News has the reverse, and Blog has neither, so
     * a Work filter and a Read filter both find Docs and News. News's description is in mixed case
     * for the search tests.
     */
    private static final String LINKS = "[{\"name\":\"Docs\",\"url\":\"https://docs.example\","
            + "\"description\":\"Manual pages\",\"category\":\"Work\",\"subCategory\":\"Read\",\"createdAt\":1},"
            + "{\"name\":\"News\",\"url\":\"https://news.example\",\"description\":\"daily PAPER\","
            + "\"category\":\"Read\",\"subCategory\":\"Work\",\"createdAt\":2},"
            + "{\"name\":\"Blog\",\"url\":\"https://blog.example\",\"createdAt\":3}]";

    private Application app;

    @Before
    public void setUp() throws Exception {
        Ui.freshSnackbars();
        app = RuntimeEnvironment.getApplication();
        // Clears every preference, so the layout and display switches start at their defaults, and
        // then sets first_start to false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear()
                .putBoolean("first_start", false).commit();
        // Every test starts with no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Both files are rewritten before each test, so changes made in one test never reach the
        // next.
        write("linkeep-data.json", LINKS);
        write("linkeep-categories.json", "[\"Work\",\"Read\"]");
    }

    private void write(String name, String text) throws Exception {
        Ui.write(Ui.file(name), text);
    }

    private String read(String name) throws Exception {
        return Ui.read(Ui.file(name));
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // Idles after setup, so work posted during start has run before the test looks at the
        // screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main;
    }

    private static RecyclerView list(Activity activity) {
        idle();
        return Ui.laidOut(activity.findViewById(R.id.recyclerview));
    }

    /**
     * Reads names from the laid-out child rows in child order, not from the adapter.
     */
    private static String names(Activity activity) {
        RecyclerView list = list(activity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private static View card(Activity activity, int position) {
        return list(activity).getChildAt(position);
    }

    private static Intent next() {
        // Asks the application rather than one activity, so it catches an intent started by any
        // activity. It returns null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static LinkAct form(Intent intent) {
        return Robolectric.buildActivity(LinkAct.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    private static void save(LinkAct form) {
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
    }

    private static Chip chip(ChipGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.getText().toString().equals(text)) {
                return chip;
            }
        }
        // Null when no chip has that label.
        return null;
    }

    /** The last view with this id in the window, e.g. the newest snackbar's text or action. */
    private static TextView lastView(Activity activity, int id) {
        idle();
        TextView found = null;
        ArrayDeque<View> queue = new ArrayDeque<>();
        // Walks the window breadth first from the decor view and overwrites found on every match.
        // It therefore returns the last match in that order, or null if there is none. A match
        // that is not a TextView fails the cast.
        queue.add(activity.getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view.getId() == id) {
                found = (TextView) view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                queue.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    private static RecyclerView.ViewHolder holder(Activity activity, int position) {
        RecyclerView list = list(activity);
        // Uses the child index, as card does, so it points at the same row the test clicked.
        return list.getChildViewHolder(list.getChildAt(position));
    }

    @Test
    public void homeListShowsSavedLinksAsGridOrListAndFollowsSettings() throws Exception {
        MainActivity main = start(null).get();
        assertEquals("Docs News Blog", names(main));
        // With isListView cleared, the home list is a staggered grid.
        assertTrue(list(main).getLayoutManager() instanceof StaggeredGridLayoutManager);
        // With links present, the empty layout is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        // By default a card shows its category chip and hides its URL.
        assertEquals(View.VISIBLE, card(main, 0).findViewById(R.id.chip).getVisibility());
        assertEquals(View.GONE, card(main, 0).findViewById(R.id.text_url).getVisibility());

        main.findViewById(R.id.menu_setting).performClick();
        idle();
        // Flips the category and URL switches in settings, and returning home applies both to the
        // cards.
        main.findViewById(R.id.category_switch).performClick();
        main.findViewById(R.id.url_switch).performClick();
        main.findViewById(R.id.menu_home).performClick();
        assertEquals(View.GONE, card(main, 0).findViewById(R.id.chip).getVisibility());
        assertEquals("https://docs.example", text(card(main, 0).findViewById(R.id.text_url)));

        // With the link file deleted and list view chosen, the next start shows the empty state in
        // a linear layout.
        new File(app.getFilesDir(), "linkeep-data.json").delete();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isListView", true).commit();
        main = start(null).get();
        assertEquals(0, list(main).getAdapter().getItemCount());
        assertTrue(list(main).getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void addButtonOpensEmptyFormThatValidatesThenSavesNewLinkFirst() throws Exception {
        start(null).get().findViewById(R.id.menu_add).performClick();
        LinkAct form = form(next());
        // A new link's form starts with name, URL and description all empty.
        assertEquals("", text(form, R.id.textEdit1) + text(form, R.id.textEdit2) + text(form, R.id.textEdit3));

        // With a URL that lacks a scheme and no name, both fields get errors and no activity is
        // started.
        type(form, R.id.textEdit2, "www.blog.example");
        save(form);
        assertEquals(app.getString(R.string.error_name), ((TextInputLayout) form.findViewById(R.id.outlinedTextField1)).getError());
        assertEquals(app.getString(R.string.error_url2), ((TextInputLayout) form.findViewById(R.id.outlinedTextField2)).getError());
        assertNull(next());

        type(form, R.id.textEdit1, "Shop");
        type(form, R.id.textEdit2, "https://shop.example");
        type(form, R.id.textEdit3, "Groceries");
        // Work is picked in the first chip group, and the checkbox is ticked before Read is picked
        // in the second group.
        chip(form.findViewById(R.id.chip_group), "Work").performClick();
        form.findViewById(R.id.checkbox).performClick();
        chip(form.findViewById(R.id.chip_group2), "Read").performClick();
        save(form);
        // Saving finishes the form and starts MainActivity with the result.
        assertTrue(form.isFinishing());
        Intent back = next();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        ActivityController<MainActivity> main = start(back);
        // The new link goes first.
        assertEquals("Shop Docs News Blog", names(main.get()));
        main.pause();
        // Keys are written in the order name, description, url. The first-group chip is stored as
        // category and the second-group chip as subCategory, and Docs follows.
        assertTrue(read("linkeep-data.json").startsWith("[{\"name\":\"Shop\",\"description\":\"Groceries\","
                + "\"url\":\"https://shop.example\""));
        assertTrue(read("linkeep-data.json").contains("\"category\":\"Work\",\"subCategory\":\"Read\"},{\"name\":\"Docs\""));
    }

    @Test
    public void editButtonOpensFilledFormAndSaveChangesThatLinkInPlace() throws Exception {
        MainActivity home = start(null).get();
        // Card 1 is News.
        card(home, 1).findViewById(R.id.button_edit).performClick();
        LinkAct form = form(next());
        assertEquals("News", text(form, R.id.textEdit1));
        assertEquals("https://news.example", text(form, R.id.textEdit2));
        assertEquals("daily PAPER", text(form, R.id.textEdit3));
        // The form checks News's own chips: Read in the first group, from its category, and Work
        // in the second, from its subCategory.
        assertTrue(chip(form.findViewById(R.id.chip_group), "Read").isChecked());
        assertTrue(chip(form.findViewById(R.id.chip_group2), "Work").isChecked());

        type(form, R.id.textEdit1, "News v2");
        save(form);
        ActivityController<MainActivity> main = start(next());
        // The edited link keeps its place between Docs and Blog.
        assertEquals("Docs News v2 Blog", names(main.get()));
        main.pause();
        assertTrue(read("linkeep-data.json").startsWith("[{\"name\":\"Docs\",\"description\"")
                && read("linkeep-data.json").contains("},{\"name\":\"News v2\",\"description\":\"daily PAPER\""));
    }

    @Test
    public void formValidatesNameAndUrlWhileTyping() {
        LinkAct form = form(null);
        TextInputLayout name = form.findViewById(R.id.outlinedTextField1);
        TextInputLayout url = form.findViewById(R.id.outlinedTextField2);
        // Blank input counts as empty and gets the name error while typing, without any save.
        type(form, R.id.textEdit1, "   ");
        assertEquals(app.getString(R.string.error_name), name.getError());
        type(form, R.id.textEdit1, "Docs");
        assertNull(name.getError());
        // A single space gives the empty-URL error, error_url1.
        type(form, R.id.textEdit2, " ");
        assertEquals(app.getString(R.string.error_url1), url.getError());
        // A scheme later in the text does not count, because the URL must start with one, so this
        // input gets error_url2.
        type(form, R.id.textEdit2, "docs.example/http://");
        assertEquals(app.getString(R.string.error_url2), url.getError());
        // http, https and ftp are all accepted.
        for (String ok : new String[]{"http://a.example", "https://a.example", "ftp://a.example"}) {
            type(form, R.id.textEdit2, ok);
            assertNull(url.getError());
        }
    }

    @Test
    public void deleteButtonAndSwipeRemoveLinkUndoPutsItBackAndFileFollows() throws Exception {
        ActivityController<MainActivity> main = start(null);
        MainActivity home = main.get();
        // Deleting News shows the item_removed snackbar, and the snackbar's action puts News back
        // in its old place.
        card(home, 1).findViewById(R.id.button_delete).performClick();
        assertEquals("Docs Blog", names(home));
        assertEquals(app.getString(R.string.item_removed), text(lastView(home, R.id.snackbar_text)));
        lastView(home, R.id.snackbar_action).performClick();
        assertEquals("Docs News Blog", names(home));

        ItemTouchHelper.Callback callback = Ui.touch(list(home));
        // A START swipe on Docs removes it in the same way.
        callback.onSwiped(holder(home, 0), ItemTouchHelper.START);
        assertEquals("News Blog", names(home));
        lastView(home, R.id.snackbar_action).performClick();
        assertEquals("Docs News Blog", names(home));

        // A removal that stays, then one that is undone: the file keeps the first removal.
        callback.onSwiped(holder(home, 2), ItemTouchHelper.END);
        // Blog at index 2 goes first and then Docs at index 0. The Undo returns only Docs, which
        // leaves Docs News.
        callback.onSwiped(holder(home, 0), ItemTouchHelper.START);
        lastView(home, R.id.snackbar_action).performClick();
        assertEquals("Docs News", names(home));
        main.pause();
        String file = read("linkeep-data.json");
        // The pause saves Docs and News but not Blog.
        assertTrue(file.contains("\"Docs\"") && file.contains("\"News\"") && !file.contains("\"Blog\""));
    }

    @Test
    public void draggingCardMovesItAndOrderIsSavedOnPause() throws Exception {
        ActivityController<MainActivity> main = start(null);
        MainActivity home = main.get();
        ItemTouchHelper.Callback callback = Ui.touch(list(home));
        // Dragging starts on a long press.
        assertTrue(callback.isLongPressDragEnabled());
        // Moving Docs from 0 to 2 shifts News and Blog up by one, so Docs News Blog becomes News
        // Blog Docs.
        callback.onMove(list(home), holder(home, 0), holder(home, 2));
        assertEquals("News Blog Docs", names(home));
        main.pause();
        String file = read("linkeep-data.json");
        // The file keeps the dragged order.
        assertTrue(file.indexOf("\"News\"") < file.indexOf("\"Blog\"") && file.indexOf("\"Blog\"") < file.indexOf("\"Docs\""));
    }

    @Test
    public void cardOpensUrlCopiesItAndSharesIt() throws Exception {
        MainActivity home = start(null).get();
        // A plain tap opens the URL with ACTION_VIEW.
        card(home, 0).performClick();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://docs.example", view.getDataString());
        // After Ui.onlyChooserOpens, the tap starts a chooser, and the view intent sits inside it
        // under EXTRA_INTENT.
        Ui.onlyChooserOpens();
        card(home, 0).performClick();
        assertEquals("https://docs.example", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        card(home, 0).findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://docs.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the URL on the clipboard and shows the copied snackbar.
        assertEquals(app.getString(R.string.copied), text(lastView(home, R.id.snackbar_text)));

        card(home, 0).findViewById(R.id.button_share).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the URL, the name and the description, one per line.
        assertEquals("https://docs.example\nDocs\nManual pages", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void layoutButtonFlipsGridAndListAndChoiceIsKept() {
        MainActivity home = start(null).get();
        ImageView button = home.findViewById(R.id.btnSwitchLay);
        // In grid mode the button shows the list icon, which is the layout it switches to.
        assertEquals(R.drawable.ic_list_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(list(home).getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(R.drawable.ic_grid_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The choice is saved in isListView.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isListView", false));

        // A new MainActivity and a Filter opened from a chip both start in list mode.
        assertTrue(list(start(null).get()).getLayoutManager() instanceof LinearLayoutManager);
        card(home, 0).findViewById(R.id.chip).performClick();
        Filter filter = Robolectric.buildActivity(Filter.class, next()).setup().get();
        assertTrue(list(filter).getLayoutManager() instanceof LinearLayoutManager);
    }

    /** Opens the toolbar's search, submits the query and waits for the list to narrow. */
    private static MaterialSearchView search(MainActivity home, String query) throws Exception {
        home.findViewById(R.id.btnSearch).performClick();
        MaterialSearchView search = home.findViewById(R.id.search_view);
        assertTrue(search.isSearchOpen());
        // The search field is read as the search view's first child.
        EditText field = (EditText) search.getChildAt(0);
        field.setText(query);
        int shown = list(home).getAdapter().getItemCount();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits up to 200 rounds of 10 ms for the shown count to change. A query that matched
        // every link would leave the count unchanged and use the whole wait.
        for (int i = 0; i < 200 && list(home).getAdapter().getItemCount() == shown; i++) {
            Thread.sleep(10);
        }
        return search;
    }

    @Test
    public void searchKeepsMatchesAndClosingShowsAllWithSwipeBack() throws Exception {
        MainActivity home = start(null).get();
        MaterialSearchView search = search(home, "paper");
        // paper matches News through its description, daily PAPER, regardless of case.
        assertEquals("News", names(home));
        // Swiping is off while a search is open.
        assertFalse(Ui.touch(list(home)).isItemViewSwipeEnabled());

        search.closeSearch();
        // Closing the search shows every link again and turns swiping back on.
        assertEquals("Docs News Blog", names(home));
        assertTrue(Ui.touch(list(home)).isItemViewSwipeEnabled());
    }

    @Test
    public void deleteAndUndoDuringSearchChangeTheFullListThatClosingShowsAndSaves() throws Exception {
        ActivityController<MainActivity> main = start(null);
        MainActivity home = main.get();
        MaterialSearchView search = search(home, "paper");
        // Deleting the only match leaves nothing shown, and the undo brings it back into the
        // search result.
        card(home, 0).findViewById(R.id.button_delete).performClick();
        assertEquals("", names(home));
        lastView(home, R.id.snackbar_action).performClick();
        assertEquals("News", names(home));
        search.closeSearch();
        // Closing shows the full list including News, so the undo reached the full list too.
        assertEquals("Docs News Blog", names(home));

        LaunchAndDrawerTest.idle(3000);
        search = search(home, "paper");
        card(home, 0).findViewById(R.id.button_delete).performClick();
        search.closeSearch();
        // A delete made during a search and not undone is missing from the full list after the
        // search closes.
        assertEquals("Docs Blog", names(home));
        main.pause();
        String file = read("linkeep-data.json");
        // The pause leaves News out of the saved file as well.
        assertTrue(file.matches(".*\"Docs\".*\"Blog\".*") && !file.contains("\"News\""));
    }

    @Test
    public void pauseDuringSearchSavesEveryLinkNotOnlyTheMatches() throws Exception {
        ActivityController<MainActivity> main = start(null);
        MainActivity home = main.get();
        // Blog, on card 2, is removed before the search.
        card(home, 2).findViewById(R.id.button_delete).performClick();
        search(home, "paper");
        assertEquals("News", names(home));
        main.pause();
        String file = read("linkeep-data.json");
        // Pausing while only News is shown still saves both Docs and News, so the save uses the
        // full list, and Blog stays removed.
        assertTrue(file.matches(".*\"Docs\".*\"News\".*") && !file.contains("\"Blog\""));
    }

    @Test
    public void categoryChipsOpenFilterWithMatchingLinksCountAndLayoutToggle() {
        MainActivity home = start(null).get();
        // On the Docs card, chip2 shows the subCategory Read. Docs matches it by subCategory and
        // News by category.
        card(home, 0).findViewById(R.id.chip2).performClick();
        Filter filter = Robolectric.buildActivity(Filter.class, next()).setup().get();
        assertEquals("Docs News", names(filter));
        // The header counts the matches.
        assertEquals("2 " + app.getString(R.string.filter_text), text(filter, R.id.filter_text));
        assertEquals(View.GONE, filter.findViewById(R.id.empty_layout).getVisibility());
        // The layout menu item switches the filter screen to a list and saves isListView.
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.action_layout));
        assertTrue(list(filter).getLayoutManager() instanceof LinearLayoutManager);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isListView", false));

        // The first chip is Docs's category, Work, which matches Docs by category and News by
        // subCategory, and the screen title names it.
        card(home, 0).findViewById(R.id.chip).performClick();
        filter = Robolectric.buildActivity(Filter.class, next()).setup().get();
        assertEquals("Docs News", names(filter));
        assertEquals("Work", filter.getTitle().toString());

        // Filter takes its links from the link_list extra. An empty list with an unknown category
        // shows a count of 0 and the empty layout.
        Intent none = new Intent(app, Filter.class).putExtra("link_category", "Travel")
                .putExtra("link_list", new ArrayList<>());
        filter = Robolectric.buildActivity(Filter.class, none).setup().get();
        assertEquals("0 " + app.getString(R.string.filter_text), text(filter, R.id.filter_text));
        assertEquals(View.VISIBLE, filter.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void sharedTextOpensFilledFormAndSavingWritesFileAtOnce() throws Exception {
        // A share into MainActivity carries a subject and text with a URL inside it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Read this https://wiki.example/page today")
                .putExtra(Intent.EXTRA_SUBJECT, "Wiki");
        start(send);
        // MainActivity passes the share on to LinkAct. The subject becomes the name, the URL is
        // cut out of the text, and the rest of the text becomes the description.
        LinkAct form = form(next());
        assertEquals("Wiki", text(form, R.id.textEdit1));
        assertEquals("https://wiki.example/page", text(form, R.id.textEdit2));
        assertEquals("Read this today", text(form, R.id.textEdit3).trim());

        save(form);
        MainActivity main = start(next()).get();
        assertEquals("Wiki Docs News Blog", names(main));
        // The file starts with Wiki even though no pause happened, so this save writes the file at
        // once.
        assertTrue(read("linkeep-data.json").startsWith("[{\"name\":\"Wiki\""));
    }

    @Test
    public void newCategoryDialogValidatesAddsSortedChipsAndCancels() throws Exception {
        LinkAct form = form(null);
        form.findViewById(R.id.new_category).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with an empty name sets the error and keeps the dialog open.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.error_category), ((TextInputLayout) dialog.findViewById(R.id.new_label_text)).getError());
        assertTrue(dialog.isShowing());

        type(dialog.findViewById(R.id.CategoryTextEdit), "Art");
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // Art is added to both chip groups and sorts first of the three.
        for (int id : new int[]{R.id.chip_group, R.id.chip_group2}) {
            ChipGroup group = form.findViewById(id);
            assertEquals("Art", ((Chip) group.getChildAt(0)).getText().toString());
            assertEquals(3, group.getChildCount());
        }
        // The categories file is rewritten at once, in sorted order.
        assertEquals("[\"Art\",\"Read\",\"Work\"]", read("linkeep-categories.json"));

        form.findViewById(R.id.new_category).performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.CategoryTextEdit), "Music");
        // The dialog's undo button closes it without adding Music.
        dialog.findViewById(R.id.undo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, ((ChipGroup) form.findViewById(R.id.chip_group)).getChildCount());
        // Neither the chips nor the file change.
        assertEquals("[\"Art\",\"Read\",\"Work\"]", read("linkeep-categories.json"));
    }
}
