/*
 * Shows the archived links as a reorderable list backed by a JSON file in the app's files
 * directory. loadArchive parses the file with Gson into links and wraps it in an ArchiveAdapter;
 * dragging reorders items, swiping removes them with an undo snackbar, and a plain-text share adds
 * a link at the top. Every edit sets dataChanged, and onPause writes links back only when that
 * flag is set. Writes hold MainActivity.syncLock and request a backup. The need_to_update_archive
 * preference makes another Archive instance reload the file when it resumes.
 */
package com.solteto.linkmanager.Activitys;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.links.AdEligibility;
import app.links.AdManager;
import app.links2.ArchiveAdapter;
import app.links2.LinkArchive;

import com.facebook.ads.NativeAdLayout;
import com.google.android.material.snackbar.Snackbar;
import com.solteto.linkmanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Archive extends AppCompatActivity {

    /**
     * Set by a share, a move or a swipe; onPause saves only while this is true and then clears it.
     */
    public boolean dataChanged = false;
    /**
     * True once this instance has added a shared link itself, so onResume does not reload the file
     * over that change.
     */
    private boolean shareAdded = false;
    public List<LinkArchive> links;
    public RecyclerView recyclerView;
    public ArchiveAdapter adapter;
    public TextView archiveText;
    public CoordinatorLayout coordinator;
    private Context context = this;
    /**
     * Read by loadArchive and overwritten in full by saveArchive, both inside filesDir.
     */
    private String fileName = "linkeep-archive.json";
    private File filesDir;
    private AdManager adHelper;
    NativeAdLayout adContainer;
    CardView bannerCard;
    private SharedPreferences prefs;
    AdEligibility adChecker;

    /**
     * The text is accepted only if an http, https or ftp scheme appears anywhere in it; otherwise
     * an error snackbar is shown and nothing is added.
     */
    private void handleSharedText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null &&
                (sharedText.contains("https://") || sharedText.contains("http://") || sharedText.contains("ftp://"))) {

            String finalLink = sharedText;
            StringBuilder phrase = new StringBuilder();

            //Keep the last URL found in the shared text
            for (String splitString : sharedText.split("\\s")) {
                if (splitString.startsWith("https://") || splitString.startsWith("http://") || splitString.startsWith("ftp://")) {
                    finalLink = splitString;
                } else {
                    phrase.append(splitString).append(" ");
                }
            }
            // The new link goes in at index 0, which is why the list then scrolls to position 0.
            adapter.insertItem(new LinkArchive(finalLink), 0);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            // Another Archive instance reads this flag in onResume and reloads the file so it
            // picks up the new link.
            prefs.edit().putBoolean("need_to_update_archive", true).apply();
            shareAdded = true;
            dataChanged = true;
            if (adapter.getItemCount() > 0) {
                findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
            }
            archiveText.setText(links.size() + " " + getString(R.string.archive_text));
        } else {
            Snackbar snackbar = Snackbar.make(coordinator,
                    getString(R.string.error_archive), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        // Calling onPause here writes the archive to disk right away when a link was added,
        // instead of waiting for the user to leave the screen.
        onPause();
    }

    /**
     * Every call builds a new adapter, so a reload from onResume replaces what is on screen. A
     * missing file leaves jsonData null, and an empty file gives an empty string; both end with an
     * empty list. The empty placeholder is only ever hidden here.
     */
    private void loadArchive() {
        //Get files directory
        filesDir = context.getFilesDir();

        //Open JSON data
        String jsonData = null;
        try {
            // On first run the file does not exist yet; the FileNotFoundException is caught as an
            // IOException and jsonData stays null.
            jsonData = readFile(new File(filesDir, fileName));
        } catch (IOException e) {
            // handle exception
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LinkArchive objects instead of generic maps.
        Type type = new TypeToken<ArrayList<LinkArchive>>(){}.getType();
        links = new ArrayList<>();
        if (jsonData != null && !jsonData.isEmpty()) {
            links = gson.fromJson(jsonData, type);
        }

        adapter = new ArchiveAdapter(links);
        recyclerView.setAdapter(adapter);
        if (links.size() > 0) {
            findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
        }
        // archiveText is first assigned here. handleSharedText and the swipe callbacks rely on it,
        // so loadArchive must run before them, as onCreate does.
        archiveText = findViewById(R.id.archive_text);
        archiveText.setText(links.size() + " " + getString(R.string.archive_text));
    }

    /**
     * Adds the platform line separator after every line, including the last one, so any file with
     * content returns a non-empty string. The file length only sets the builder's starting size.
     * FileNotFoundException is passed on to the caller.
     */
    private String readFile(File file) throws FileNotFoundException {

        // Read file into string builder
        StringBuilder builder = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(file);
        while (scanner.hasNextLine()) {
            builder.append(scanner.nextLine()).append(System.lineSeparator());
        }

        //Return string builder as clean string
        String buildString = builder.toString();
        scanner.close();
        return buildString;
    }

    /**
     * Overwrites the whole file while holding MainActivity.syncLock, so it cannot interleave with
     * other writers that use the same lock. It then asks BackupManager for a backup and records
     * backup_pending in preferences.
     */
    private void saveArchive(String jsonData) {
        try {
            //Synchronize file access
            synchronized (MainActivity.syncLock) {
                FileWriter writer = new FileWriter(new File(filesDir, fileName));
                writer.write(jsonData);
                writer.flush();
                writer.close();
                new BackupManager(context).dataChanged();
                prefs.edit().putBoolean("backup_pending", true).apply();
            }
        } catch (IOException e) {
            // handle exception
        }
    }

    private void loadBanner(){
        adHelper.loadNativeBanner(this, adContainer, bannerCard,
                getResources().getString(R.string.banner_home_footer));
    }

    /**
     * The preferences and views are fetched before loadArchive because loadArchive uses
     * recyclerView and prefs. loadArchive runs before the share is handled so that the adapter and
     * archiveText exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        coordinator = findViewById(R.id.coordinator);
        recyclerView = findViewById(R.id.recyclerview);
        adContainer = findViewById(R.id.native_banner_ad_container);
        bannerCard = findViewById(R.id.banner_native_card);
        adHelper = new AdManager();
        adChecker = new AdEligibility();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadArchive();

        //Get share intent
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        //Check share intent
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Only ACTION_SEND with type text/plain adds a link; any other launch just shows the
            // archive.
            if ("text/plain".equals(type)) {
                handleSharedText(intent); // Handle text being sent
            }
        }

        //Set swipe to delete/move items (drag: up, down, start, end; swipe: start, end)
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
                ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                             RecyclerView.ViewHolder target) {
                // The positions come from the adapter. Setting dataChanged makes onPause save the
                // new order.
                adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                dataChanged = true;
                return true;
            }

            //Defines the swipe to delete behaviour
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The position and the item are captured before removal, so undo can put the same
                // object back at the same index.
                final int position = viewHolder.getAdapterPosition();
                final LinkArchive removed = adapter.getItems().get(position);
                adapter.removeItem(position);
                dataChanged = true;
                // The count shown is read from links after removal, e.g. 5 items become "4 ...".
                archiveText.setText(links.size() + " " + getString(R.string.archive_text));
                if (adapter.getItemCount() == 0) {
                    findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                }
                Snackbar snackbar = Snackbar.make(coordinator,
                        getString(R.string.item_removed), Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo does not set dataChanged again; the flag is already true from the
                        // swipe, so the restored item is saved too.
                        adapter.addItem(removed, position);
                        recyclerView.scrollToPosition(position);
                        archiveText.setText(links.size() + " " + getString(R.string.archive_text));
                        if (adapter.getItemCount() > 0) {
                            findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
                        }
                    }
                });
                snackbar.setActionTextColor(Color.parseColor("#E94E4E"));
                snackbar.show();
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press drag lets the user reorder an item by pressing and holding it.
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }
        });

        //Attach the item touch helper to the recycler view
        itemTouchHelper.attachToRecyclerView(recyclerView);

        //Start loading banner ad
        if (adChecker.isEligible(this) && prefs.getInt("adsEnable", 1) == 1) {
            // The banner loads only when AdEligibility passes and the adsEnable preference is 1.
            // That preference defaults to 1 when it is unset; otherwise the banner card is hidden.
            loadBanner();
        } else {
            bannerCard.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_archive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_help: {
                // Open dialog message
                final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                builder.setView(R.layout.dialog_archive);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                // The custom layout's views exist only after show(), so the close button is looked
                // up after the dialog is shown.
                dialog.show();
                ((View) Objects.requireNonNull(dialog.findViewById(R.id.button))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Serializes links with the same ArrayList<LinkArchive> type used for loading, then clears the
     * flag so later pauses with no new edits do not rewrite the file.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dataChanged) {
            //Prepare data to archive
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<LinkArchive>>(){}.getType();
            String jsonData = gson.toJson(links, type);
            //Save file
            saveArchive(jsonData);
            //Reset dataChanged value
            dataChanged = false;
        }
    }

    /**
     * The reload is skipped when this instance added the share, and in that case the flag is left
     * set.
     */
    @Override
    public void onResume() {
        super.onResume();

        //See if share update is requested
        if (prefs.getBoolean("need_to_update_archive", false) && !shareAdded) {
            loadArchive();
            prefs.edit().putBoolean("need_to_update_archive", false).apply();
        }
    }
}
