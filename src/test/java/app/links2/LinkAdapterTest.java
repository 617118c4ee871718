/*
 * Checks LinkAdapter's search filter and its move, remove and add operations on the bare adapter,
 * with no activity. Each test builds an adapter from a list of names and reads its items back as a
 * string joined by spaces. For searches, the test runs the adapter's Filter and pumps the main
 * looper until the result is published.
 */
package app.links2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the home list: the search filter and the move order. */
@RunWith(RobolectricTestRunner.class)
public class LinkAdapterTest {

    private static LinkAdapter adapter(String... names) {
        List<LinkItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new LinkItem(name, "https://" + name.toLowerCase() + ".example"));
        }
        return new LinkAdapter(items, true, false, false);
    }

    private static String names(LinkAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (LinkItem item : adapter.getItems()) {
            names.append(item.getName()).append(' ');
        }
        // An empty list gives the empty string.
        return names.toString().trim();
    }

    /** Runs a search as a submitted query does and waits until its result is shown. */
    private static String search(LinkAdapter adapter, String query) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(query, count -> done.set(true));
        // Filtering runs off the main thread and publishes on the main looper. The loop therefore
        // idles that looper until the listener fires, and gives up after 500 rounds of 10 ms.
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return names(adapter);
    }

    @Test
    public void searchMatchesNameOrDescriptionIgnoringCaseAndWidensAgain() throws Exception {
        LinkAdapter adapter = adapter("Docs", "News", "Blog");
        adapter.getItems().get(1).setDescription("Daily Paper");
        // The query is trimmed and compared without regard to case. News matches only through its
        // description, Daily Paper.
        assertEquals("News", search(adapter, "  PAPER "));
        assertEquals("Docs", search(adapter, "dOc"));
        // O matches Docs and Blog but not News, and the matches keep their list order.
        assertEquals("Docs Blog", search(adapter, "O"));
        assertEquals("", search(adapter, "missing"));
        assertEquals("Docs News Blog", search(adapter, ""));
    }

    @Test
    public void moveShiftsTheLinksBetweenAndSearchSeesTheNewOrder() throws Exception {
        LinkAdapter adapter = adapter("A", "B", "C", "D");
        // Moving index 1 to 3 takes B out and puts it back at 3, so A B C D becomes A C D B and
        // the links in between shift up by one.
        adapter.moveItem(1, 3);
        assertEquals("A C D B", names(adapter));
        adapter.moveItem(3, 0);
        assertEquals("B A C D", names(adapter));
        // Moving an item onto its own index changes nothing.
        adapter.moveItem(2, 2);
        assertEquals("B A C D", names(adapter));
        // An empty search rebuilds the list from the full copy, so the full copy must have
        // followed the moves.
        assertEquals("B A C D", search(adapter, ""));

        adapter.removeItem(1);
        // Removing index 1 drops A, and E goes in at the front. The empty search shows that both
        // changes reached the full copy.
        adapter.addItem(new LinkItem("E", "https://e.example"), 0, 0);
        assertEquals("E B C D", search(adapter, ""));
    }
}
