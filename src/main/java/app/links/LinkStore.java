/*
 * Holds one shared, weakly held reference to the home list's adapter. setAdapter swaps that
 * reference, and reload refills the adapter's shown items and redraws them. reload does nothing
 * when no adapter was set or the adapter has been collected.
 */
package app.links;

import java.lang.ref.WeakReference;

import app.links2.LinkAdapter;

/**
 * Knows the home list's adapter, so that closing the search can show every link again.
 */
public class LinkStore {

    /**
     * Created eagerly with the class, so getInstance always returns this one object.
     */
    private static final LinkStore INSTANCE = new LinkStore();

    // Weak, so a home list that is gone is not kept in memory.
    private WeakReference<LinkAdapter> adapter = new WeakReference<>(null);

    public static LinkStore getInstance() {
        return INSTANCE;
    }

    public void setAdapter(LinkAdapter adapter) {
        this.adapter = new WeakReference<>(adapter);
    }

    /**
     * Puts every link back into the shown list, in order, from the adapter's full copy. Unsaved
     * changes stay, since nothing is read from the file.
     */
    public void reload() {
        LinkAdapter current = adapter.get();
        if (current == null) {
            return;
        }
        // items is cleared before filteredItems is copied in, so no link from the earlier view
        // appears twice.
        current.items.clear();
        current.items.addAll(current.filteredItems);
        current.refresh();
    }
}
