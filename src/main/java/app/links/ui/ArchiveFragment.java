package app.links.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.links2.ArchiveAdapter;
import app.links2.LinkArchive;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solteto.linkmanager.Activitys.MainActivity;
import com.solteto.linkmanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Shows the archived links stored as a JSON array in linkeep-archive.json. The user can swipe a
 * row away or drag it to a new place, and the file is rewritten only when dirty is set.
 */
public class ArchiveFragment extends Fragment {
    CardView bannerCard;
    RelativeLayout emptyLayout;
    /**
     * Static and set only by newInstance. loadArchive and the preferences both read it, so the
     * fragment must be made through newInstance before its view is created.
     */
    public static Context appContext;
    public TextView archiveText;
    public List<LinkArchive> links;
    public boolean dirty = false; // whether the data has been modified or not
    private boolean loaded = false;
    public ArchiveAdapter adapter;
    public RecyclerView recyclerView;
    public CoordinatorLayout coordinatorLayout;
    private SharedPreferences prefs;
    private File filesDir;
    private String fileName = "linkeep-archive.json";


    /**
     * Overwrites the whole file under MainActivity.syncLock, so it cannot interleave with other
     * writers that hold the same lock. Backup is flagged only after a successful close. An
     * IOException skips dataChanged and backup_pending and is otherwise dropped.
     */
    private void writeArchive(String data) {
        try {
            synchronized (MainActivity.syncLock) {
                FileWriter writer = new FileWriter(new File(filesDir, fileName));
                writer.write(data);
                writer.flush();
                writer.close();

                (new BackupManager(appContext)).dataChanged();
                prefs.edit().putBoolean("backup_pending", true).apply();
            }
        } catch (IOException ignored) {
        }
    }

    public static ArchiveFragment newInstance(Context ctx) {
        ArchiveFragment archiveFragment = new ArchiveFragment();
        appContext = ctx;
        return archiveFragment;
    }

    /**
     * Needs recyclerView, emptyLayout and archiveText already bound, so it may only run after
     * onViewCreated has found them. A missing file leaves an empty list.
     */
    private void loadArchive() {
        // writeArchive writes into this directory, so loadArchive must have run at least once
        // before a save.
        filesDir = appContext.getFilesDir();
        String archiveJson = null; // whether the json is null or not will determine the following flow

        try {
            archiveJson = readFile(new File(filesDir, fileName));
        } catch (IOException ignored) {
        }

        Gson gson = new Gson(); // definitions for the gson reference
        Type archiveType = new TypeToken<ArrayList<LinkArchive>>() { }.getType(); // definition of the arraylist type for deserialization
        links = new ArrayList<>(); // the list of links starts empty

        if (archiveJson != null && !archiveJson.isEmpty()) { // if the json string is not null or empty
            links = gson.fromJson(archiveJson, archiveType); // the stored links are deserialized
        }

        adapter = new ArchiveAdapter(links);
        recyclerView.setAdapter(adapter);

        // This only hides the empty view. It is shown again by onSwiped when the last row goes.
        if (links.size() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        }

        // Label is the count, a space, then the resource text, e.g. 3 items gives "3 " followed by
        // archive_text.
        String txt = links.size() + " " + getString(R.string.archive_text);
        archiveText.setText(txt);
    }

    private String readFile(File file) throws FileNotFoundException { // method for reading a file's contents
        // The file length is only a capacity hint. The builder still grows past it if needed.
        StringBuilder fileContents = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(file);
        String lineSeparator = System.lineSeparator();

        while (scanner.hasNextLine()) { // while there is still content
            // Every line, including the last, gets the platform separator, so the result always
            // ends with one. Gson ignores that trailing whitespace.
            fileContents.append(scanner.nextLine()).append(lineSeparator); // append the contents of the string + a newline at the end
        }

        String content = fileContents.toString();
        scanner.close(); // close the scanner after ending its usage
        return content; // returns the file's stringbuilder string
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the need_to_update_archive flag is set, then clears it so later calls
        // skip the reload until it is set again.
        Boolean needUpdate = prefs.getBoolean("need_to_update_archive", false);

        if (needUpdate) {
            if (!loaded) {
                loadArchive();
                prefs.edit().putBoolean("need_to_update_archive", false).apply();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        coordinatorLayout = view.findViewById(R.id.coordinator);
        emptyLayout = view.findViewById(R.id.empty_layout);
        archiveText = view.findViewById(R.id.archive_text);
        bannerCard = view.findViewById(R.id.banner_native_card);
        bannerCard.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));

        loadArchive();

        // Rows can be dragged in all four directions but swiped only sideways.
        ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
                ItemTouchHelper.START | ItemTouchHelper.END) {

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { // removes the swiped item

                // Captured before removal so that undo can reinsert the item at the same index.
                final int position = viewHolder.getAdapterPosition(); // the position for the ViewHolder which the user swipes is assigned to this variable
                final LinkArchive removed = adapter.getItems().get(position); // the link stored as "removed" is retrieved from the adapter's list
                adapter.removeItem(position); // the adapter removes the item from the list
                dirty = true; // the list has been changed, so the content must be GSON-ed to a String and written to a text file
                String linkText = links.size() + " " + getString(R.string.archive_text);
                archiveText.setText(linkText);

                if (adapter.getItemCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                // snackbar elements definition
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.item_removed), Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.addItem(removed, position); // undoing the action, user touches UNDO in the snackbar

                        // the recyclerview is always reverted to the removed item's position
                        recyclerView.scrollToPosition(position); // scrolls to the position where the reverted item is

                        String linkText = links.size() + " " + getString(R.string.archive_text); // updates the archivetext text

                        archiveText.setText(linkText);

                        if (adapter.getItemCount() > 0) { // hides the empty layout if there are elements inside the list
                            emptyLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                snackbar.setActionTextColor(Color.parseColor("#E94E4E")); // snackbar styling application
                snackbar.show(); // showing the snackbar to the user
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Both positions come from the holders at the time of the drag. Returning true
                // accepts the move.
                adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
                dirty = true;
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView); // begin RV callbacks
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_archive, container, false);
    }

    /**
     * Serializes the whole list and replaces the file. Nothing is written when dirty is false.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (dirty) { // if the data has been modified
            Gson g = new Gson(); // definitions for the gson object
            Type archiveType = new TypeToken<ArrayList<LinkArchive>>() { }.getType(); // definition of the arraylist type for serialization
            String toWrite = g.toJson(links, archiveType); // the list and its type are both used to GSON the contents into a String
            writeArchive(toWrite); // whose String contents are then written inside of the "linkeep-archive" text file
            dirty = false; // dirty is set as false
        }
    }

}
