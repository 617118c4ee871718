/*
 * Shows the saved links in a RecyclerView. It loads them with Gson from linkeep-data.json in the
 * app's files directory and writes them back in onPause whenever hasUnsavedChanges is set.
 * onViewCreated reads the host activity's intent to add or edit a link, or to forward shared plain
 * text to LinkAct, and then clears that intent. Swipes, drags and removeLink change the adapter
 * and set the flag, and a snackbar undo puts a removed item back. The "need_to_update" preference
 * makes onResume reload the file, and "isListView" picks a one-column list or a two-column
 * staggered grid.
 */
package app.links.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.links2.LinkAdapter;
import app.links2.LinkItem;
import app.links.LinkStore;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solteto.linkmanager.Activitys.LinkAct;
import com.solteto.linkmanager.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class LinkListFragment extends Fragment {
    /**
     * Held while saveLinksToFile writes the data file; it is static, so every instance of this
     * fragment shares the one lock.
     */
    public static final Object fileLock = new Object();
    public RecyclerView recyclerView;
    RelativeLayout mainLayout, emptyLayout;
    public LinkAdapter adapter;
    public boolean swipeEnabled = true;
    /**
     * Set by each add, edit, swipe, move and removal; onPause writes the file only while this is
     * true and then clears it.
     */
    public boolean hasUnsavedChanges = false;
    /**
     * Cleared by removeLink and set again by a delayed task three seconds later, so a second
     * removal inside that window is ignored.
     */
    boolean removeAllowed = true;
    /**
     * Static and assigned only in newInstance, so all instances share the context passed last; it
     * is used for the files directory, preferences, layout managers and intents.
     */
    public static Context appContext;
    public SharedPreferences prefs;
    /**
     * True selects a single-column LinearLayoutManager, false a two-column
     * StaggeredGridLayoutManager; restored from the "isListView" preference in onViewCreated.
     */
    private boolean isListView;
    private File dataDir;

    /**
     * Reads the file one line at a time and appends the platform separator after every line,
     * including the last, so a file "a\nb" comes back as "a" + sep + "b" + sep. An empty file
     * yields "". A missing file throws FileNotFoundException, which loadLinks catches.
     */
    private String readFile(File file) throws FileNotFoundException {
        StringBuilder fileContents = new StringBuilder((int)file.length());
        Scanner scanner = new Scanner(file);
        String lineSeparator = System.lineSeparator();

        while(scanner.hasNextLine()) {
            fileContents.append(scanner.nextLine()).append(lineSeparator);
        }

        String result = fileContents.toString();
        scanner.close();
        return result;
    }

    public static LinkListFragment newInstance(Context appC) {
        LinkListFragment f = new LinkListFragment();
        LinkListFragment.appContext = appC;
        return f;
    }

    /**
     * Builds a new layout manager on each call; recyclerView must already have been looked up, so
     * this runs only after onViewCreated has found the views.
     */
    private void updateLayoutManager() {
        if (isListView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * The share's subject becomes the link name; nothing happens when EXTRA_TEXT is absent.
     */
    private void handleSharedText(Intent i) {
        String subject = i.getStringExtra(Intent.EXTRA_SUBJECT);
        String url = i.getStringExtra(Intent.EXTRA_TEXT);
        if (url != null) {
            openLinkActivity(subject, url);
        }
    }

    /**
     * With a null url, LinkAct is started with no extras; otherwise it receives the name, the url
     * and an action_send flag set to true.
     */
    private void openLinkActivity(String name, String url) {
        Intent intent = new Intent(appContext, LinkAct.class);
        if (url != null) {
            intent.putExtra("link_name", name);
            intent.putExtra("link_url", url);
            intent.putExtra("action_send", true);
        }
        this.startActivity(intent);
    }

    /**
     * Overwrites the whole file under fileLock, then tells BackupManager the data changed and sets
     * "backup_pending". If the write throws, the backup notice and the flag are skipped, because
     * they follow the write inside the same try.
     */
    private void saveLinksToFile(String json) {
        try {
            synchronized (fileLock) {
                FileWriter writer = new FileWriter(new File(dataDir, "linkeep-data.json"));
                writer.write(json);
                writer.flush();
                writer.close();
                BackupManager backupManager = new BackupManager(appContext);
                backupManager.dataChanged();
                prefs.edit().putBoolean("backup_pending", true).apply();
            }
        } catch (IOException e) {}
    }

    /**
     * Sets dataDir, which saveLinksToFile needs, so this must run before the first save. A missing
     * or unreadable file leaves json null and gives an empty list. Each call builds a new adapter
     * and registers it with LinkStore, which replaces the one set before.
     */
    private void loadLinks() {
        dataDir = appContext.getFilesDir();
        String json = null;
        try {
            json = this.readFile(new File(dataDir, "linkeep-data.json"));
        } catch (IOException e) {
        }
        //Load list data
        Gson gson = new Gson();
        // The same list type is used when saving in onPause, so a saved file loads back into LinkItem
        // objects.
        Type type = new TypeToken<ArrayList<LinkItem>>() {
        }.getType();
        ArrayList<LinkItem> loaded = new ArrayList<>();
        // Skipping empty text keeps loaded as the empty list created above instead of handing Gson
        // an empty string.
        if (json != null && !json.isEmpty()){
            loaded = gson.fromJson(json, type);
        }
        // The display preferences are read only here, so a changed switch takes effect only when
        // loadLinks runs again, as onResume does when "need_to_update" is set.
        adapter = new LinkAdapter(loaded, true, prefs.getBoolean("hide_category", false), prefs.getBoolean("show_url", false), this);
        LinkStore.getInstance().setAdapter(adapter);
        recyclerView.setAdapter(adapter);
        // Hide empty placeholder when there are links
        if (loaded.size() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // SettingsFragment sets this flag after a display switch changes or a backup is imported;
        // the reload rebuilds the adapter from the file and the flag is cleared so it happens
        // once.
        if (prefs.getBoolean("need_to_update", false)) {
            loadLinks();
            updateLayoutManager();
            prefs.edit().putBoolean("need_to_update", false).apply();
        }
        if (prefs.getBoolean("need_to_update_ad", false)) {
            prefs.edit().putBoolean("need_to_update_ad", false).apply();
        }
    }

    /**
     * Flips the mode, swaps the layout manager, refreshes the adapter and stores the choice so
     * onViewCreated restores it next time.
     */
    public void toggleListView() {
        isListView = !isListView;
        updateLayoutManager();
        adapter.refresh();
        prefs.edit().putBoolean("isListView", isListView).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be found and prefs set before loadLinks, which uses recyclerView,
        // emptyLayout and prefs.
        recyclerView = view.findViewById(R.id.recyclerview);
        mainLayout = view.findViewById(R.id.main_fragment);
        emptyLayout = view.findViewById(R.id.empty_layout);
        // prefs is public and may already have been assigned; only a null value falls back to the
        // default shared preferences.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        isListView = prefs.getBoolean("isListView", false);
        loadLinks();
        updateLayoutManager();
        // Add or update link from intent extras if received
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("link_name") && intent.hasExtra("link_url")) {
            Log.d("call_lnk_", ":: call :");
            String name = intent.getStringExtra("link_name");
            String description = intent.getStringExtra("link_description");
            String url = intent.getStringExtra("link_url");
            String link_category = intent.getStringExtra("link_category");
            String link_sub_category = intent.getStringExtra("link_sub_category");
            // An id of 0 means a new link; any other value must match an existing item's
            // getCreatedAt value.
            long id = 0;
            if (intent.hasExtra("link_id")) {
                id = intent.getLongExtra("link_id", 0);
            }
            // Proceed if all required data are present
            if (!name.isEmpty() && !url.isEmpty()) {
                LinkItem linkData;
                if (id != 0) {
                    // Edit with fresh data from links list
                    linkData = null;
                    List<LinkItem> linksList = adapter.getItems();
                    for (LinkItem data : linksList) {
                        if (id == data.getCreatedAt()) {
                            linkData = data;
                            break;
                        }
                    }
                    // The matched object is the adapter's own item, so changing it in place is
                    // enough and no insert is needed; only an id of 0 reaches insertItem below.
                    if (!name.equals(linkData.getName())) {
                        linkData.setName(name);
                    }
                    if (!url.equals(linkData.getUrl())) {
                        linkData.setUrl(url);
                    }
                } else {
                    // Insert new link
                    linkData = new LinkItem(name, url);
                }
                // An empty description leaves any existing one untouched, while an empty category
                // or subcategory is cleared to null.
                if (!description.isEmpty()) {
                    linkData.setDescription(description);
                }
                if (!link_category.isEmpty()) {
                    linkData.setCategory(link_category);
                } else {
                    linkData.setCategory(null);
                }
                // Set subcategory if present in intent
                if (!link_sub_category.isEmpty()) {
                    linkData.setSubCategory(link_sub_category);
                } else {
                    linkData.setSubCategory(null);
                }
                if (id == 0) {
                    // New links go to the top of the list, which is why the view scrolls to
                    // position 0.
                    adapter.insertItem(linkData, 0);
                }
                recyclerView.scrollToPosition(0);
                // Hide empty placeholder
                if (adapter.getItemCount() > 0) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
                // Mark data for saving
                hasUnsavedChanges = true;
            }
            // A link that came from a share is saved at once through onPause.
            if (intent.hasExtra("action_send")) {
                // Calling onPause directly writes the file now, because hasUnsavedChanges was just
                // set.
                onPause();
            }
        }
        String action = intent.getAction();
        String type = intent.getType();
        // Only ACTION_SEND with type text/plain is forwarded; the text is opened in LinkAct
        // instead of being added here.
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            handleSharedText(intent); // Handle text being sent
        }
        // Reset intent
        getActivity().getIntent().replaceExtras(new Bundle());
        getActivity().getIntent().setAction("");
        getActivity().getIntent().setData(null);
        getActivity().getIntent().setFlags(0);
        // Drag & drop and removal of items
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
                ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Removes the swiped item but keeps the object and its position so the snackbar's
                // undo can re-add it there.
                final int position = viewHolder.getAdapterPosition(); // get position which is swipe
                final LinkItem removed = adapter.getItems().get(position); // get the removed item
                adapter.removeItem(position);
                // Show or hide empty placeholder
                hasUnsavedChanges = true;
                if (adapter.getItemCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.item_removed), Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // undo is selected, restore the deleted item
                        adapter.addItem(removed, position, position);
                        recyclerView.scrollToPosition(position);
                        // Hide empty placeholder
                        if (adapter.getItemCount() > 0) {
                            emptyLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                snackbar.setActionTextColor(Color.parseColor("#E94E4E"));
                snackbar.show();
            }
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Each move updates the adapter order at once, and the new order is saved in the
                // next onPause.
                adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
                hasUnsavedChanges = true;
                return true;
            }
            @Override
            public boolean isLongPressDragEnabled() {
                return swipeEnabled;
            }
            @Override
            public boolean isItemViewSwipeEnabled() {
                return swipeEnabled;
            }
        }).attachToRecyclerView(recyclerView);
    }

    /**
     * Each call posts its own reset, whether or not it removes anything. With calls at 0 s and 1
     * s, the second is ignored; the flag becomes true at 3 s from the first post and is set again
     * at 4 s from the second.
     */
    public void removeLink(final int position) {
        // Prevent double tap deletion easily
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                removeAllowed = true;
            }
        }, 3000L);
        if (removeAllowed) {
            removeAllowed = false;
            // Removal
            final LinkItem removed = adapter.getItems().get(position); // get the removed item
            // position is the index in getItems(), while fullPosition is the index in
            // adapter.filteredItems, the list onPause saves as the full copy; undo hands both to
            // addItem.
            final int fullPosition = adapter.filteredItems.indexOf(removed);
            adapter.removeItem(position);
            hasUnsavedChanges = true;
            // Show or hide empty placeholder
            if (adapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.item_removed), Snackbar.LENGTH_LONG);
            snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // undo is selected, restore the deleted item
                    adapter.addItem(removed, position, fullPosition);
                    recyclerView.scrollToPosition(position);
                    // Hide empty placeholder
                    if (adapter.getItemCount() > 0) {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
            snackbar.setActionTextColor(Color.parseColor("#E94E4E"));
            snackbar.show();
        }
    }

    /**
     * The filter runs only when a query is submitted through onQueryTextSubmit(). Dragging and swiping stay off
     * until onSearchViewClosed() runs, which also reloads LinkStore.
     */
    public void setupSearch(MaterialSearchView search) {
        search.showSearch(true);
        search.setVoiceSearch(false);
        search.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs on submit only, since onQueryTextChange does nothing; swiping and
                // dragging are disabled until the search view closes.
                adapter.getFilter().filter(query);
                swipeEnabled = false;
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        search.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                return;
            }
            @Override
            public void onSearchViewClosed() {
                swipeEnabled = true;
                LinkStore.getInstance().reload();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasUnsavedChanges) {
            Gson gson = new Gson();
            Type listLinkType = new TypeToken<ArrayList<LinkItem>>() {}.getType();
            // The full copy, so a search applied now does not narrow the file to its matches
            String json = gson.toJson(adapter.filteredItems, listLinkType);
            saveLinksToFile(json);
            hasUnsavedChanges = false;
        }
    }
}
