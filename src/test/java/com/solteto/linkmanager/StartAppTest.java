/*
 * Starts the app under Robolectric the way a launch goes, SplashScreen then MainActivity, and
 * checks the home list built from a saved file. A second test leaves every saved file empty, as an
 * interrupted save can, and walks MainActivity's home, category and archive tabs, the Categories
 * and Archive activities and the LinkAct form, checking that each shows an empty state and that
 * saving leaves a valid empty archive.
 */
package com.solteto.linkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.solteto.linkmanager.Activitys.Archive;
import com.solteto.linkmanager.Activitys.Categories;
import com.solteto.linkmanager.Activitys.LinkAct;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.robolectric.fakes.RoboMenuItem;

import com.solteto.linkmanager.Activitys.MainActivity;
import com.solteto.linkmanager.Activitys.SplashScreen;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does: SplashScreen, then MainActivity's home list. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void splashOpensHomeListWithSavedLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two saved links, so the adapter must report two items.
        Ui.write(Ui.file("linkeep-data.json"), "[{\"name\":\"Docs\",\"url\":\"https://docs.example\",\"createdAt\":1},"
                + "{\"name\":\"News\",\"url\":\"https://news.example\",\"createdAt\":2}]");

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // After one SplashScreen start, the count preference reads 1 from its default of 0.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("count", 0));
        // The next started activity is looked up only after the looper has idled through 3000.
        LaunchAndDrawerTest.idle(3000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // MainActivity is built from the intent the splash sent, so it starts with whatever extras
        // the splash put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Ui.idle();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Same measure and layout as Ui.laidOut: without it the list has no child views for the
        // loop below.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(2, list.getAdapter().getItemCount());
        // With items present the empty layout is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        // The names are printed, not asserted, so neither names nor card order are checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_name);
            System.out.println("Home list shows: " + name.getText());
        }
    }

    @Test
    public void filesLeftEmptyByAnInterruptedSaveOpenAsEmptyLists() throws Exception {
        // Every file exists but holds zero bytes, which each screen must read as an empty list
        // without failing.
        for (String name : new String[] {"linkeep-data.json", "linkeep-categories.json", "linkeep-archive.json"}) {
            Ui.write(Ui.file(name), "");
        }
        MainActivity main = Ui.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        Ui.click(main, R.id.menu_category);
        assertEquals(View.VISIBLE, main.findViewById(R.id.category_text).getVisibility());
        Ui.click(main, R.id.menu_archive);
        // The archive tab shows the count followed by archive_text, here "0 " plus that string.
        assertEquals("0 " + main.getString(R.string.archive_text), ((TextView) main.findViewById(R.id.archive_text)).getText().toString());
        Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
        assertEquals(View.VISIBLE, categories.findViewById(R.id.category_text).getVisibility());
        Archive archive = Robolectric.buildActivity(Archive.class).setup().get();
        assertEquals(View.VISIBLE, archive.findViewById(R.id.empty_layout).getVisibility());

        // Extras that open LinkAct for an archived link with id 5, which the empty archive does
        // not contain.
        Intent archived = new Intent().putExtra("link_url", "https://a.example").putExtra("link_archive_id", 5L);
        LinkAct form = Robolectric.buildActivity(LinkAct.class, archived).setup().get();
        // With no saved categories the form shows no chips.
        assertEquals(0, ((ChipGroup) form.findViewById(R.id.chip_group)).getChildCount());
        ((TextView) form.findViewById(R.id.textEdit1)).setText("A");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Saving rewrote the archive file from zero bytes to an empty JSON array, adding nothing
        // for the missing id 5.
        assertEquals("[]", Ui.read(Ui.file("linkeep-archive.json")));
    }
}
