package app.links.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.links2.LinkItem;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solteto.linkmanager.Activitys.FilterFromCategory;
import com.solteto.linkmanager.Activitys.MainActivity;
import com.solteto.linkmanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

/**
 * Keeps user categories as a sorted JSON string array in linkeep-categories.json.
 * linkeep-data.json is only read here, so the links can be handed to FilterFromCategory.
 */
public class CategoriesFragment extends Fragment {
    CardView bannerCard;
    RelativeLayout contentLayout;
    TextView emptyText;
    public ChipGroup chipGroup;
    public List<LinkItem> links;
    /**
     * Static and set only by newInstance. File paths, intents and preferences all depend on it.
     */
    public static Context appContext;
    private File filesDir;
    public boolean dirty = false;
    public TextInputEditText categoryInput;
    public TextInputLayout categoryInputLayout;
    public List<String> categories;

    /**
     * filesDir must already be set, which onViewCreated does before calling this. A missing file
     * leaves an empty list.
     */
    private void loadLinks() {
        String linksJson = null; // whether the json is null or not will determine the following flow

        try {
            linksJson = readFile(new File(filesDir, "linkeep-data.json"));
        } catch (IOException ignored) {
        }

        Gson gson = new Gson(); // definitions for the gson reference
        Type linksType = new TypeToken<ArrayList<LinkItem>>() {}.getType(); // definition of the arraylist type for deserialization
        links = new ArrayList<>(); // the list of links starts empty

        if (linksJson != null && !linksJson.isEmpty()) { // if the json string is not null or empty
            links = gson.fromJson(linksJson, linksType); // the stored links are deserialized
        }
    }

    /**
     * Same pattern as the archive save: whole-file overwrite under MainActivity.syncLock, then a
     * backup request. An IOException is dropped and no backup is flagged.
     */
    private void writeCategories(String data) {
        try {
            synchronized (MainActivity.syncLock) {
                FileWriter writer = new FileWriter(new File(filesDir, "linkeep-categories.json"));
                writer.write(data);
                writer.flush();
                writer.close();

                (new BackupManager(appContext)).dataChanged();
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("backup_pending", true).apply();
            }
        } catch (IOException ignored) {
        }
    }

    public static CategoriesFragment newInstance(Context ctx) {
        CategoriesFragment categoriesFragment = new CategoriesFragment();
        appContext = ctx;
        return categoriesFragment;
    }

    private String readFile(File file) throws FileNotFoundException { // method for reading a file's contents
        // The file length is only a capacity hint. Each line gets a separator appended, including
        // the last.
        StringBuilder fileContents = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(file);
        String lineSeparator = System.lineSeparator();

        while (scanner.hasNextLine()) { // while there is still content
            fileContents.append(scanner.nextLine()).append(lineSeparator); // append the contents of the string + a newline at the end
        }

        String content = fileContents.toString();
        scanner.close(); // close the scanner after ending its usage
        return content; // returns the file's stringbuilder string
    }

    /**
     * The chip's text is captured by both listeners. The close listener also keeps the chip
     * itself, so undo can put back the same view.
     */
    private Chip createChip(final String text, ChipGroup chipGroupParent) {
        Chip chip = new Chip(chipGroupParent.getContext());

        chip.setText(text);
        chip.setTextSize(14f);
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setChipStartPadding(12f);
        chip.setChipEndPadding(12f);
        chip.setTextColor(getResources().getColor(R.color.white));
        chip.setTextAppearance(R.style.AppTheme_GenderChip);
        chip.setChipBackgroundColorResource(R.color.colorPrimary);
        chip.setRippleColorResource(R.color.colorPrimaryDark);
        chip.setCheckable(false);

        chip.setCloseIconVisible(true);
        chip.setCloseIconResource(R.drawable.ic_close);
        chip.setCloseIconTintResource(R.color.white);

        ChipCloseListener closeListener = new ChipCloseListener(this, text, chipGroupParent, chip);
        chip.setOnCloseIconClickListener(closeListener);

        // opens the links filtered by this category
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activityIntent = new Intent(appContext, FilterFromCategory.class);
                activityIntent.putExtra("link_category", text);
                // The cast holds because links is always an ArrayList, either made here or built
                // by Gson from the ArrayList type token.
                activityIntent.putExtra("link_list", (Serializable) links);
                appContext.startActivity(activityIntent);
            }
        });

        return chip;
    }

    public void refreshChips() {
        // Sorts in place, so the stored order is also alphabetical after the next save. All chips
        // are rebuilt from the list each time.
        Collections.sort(categories);
        chipGroup.removeAllViews();

        // An empty list shows the empty text instead of the chip group.
        if (categories.size() > 0) {
            for (String category : categories) {
                Chip categoryChip = createChip(category, chipGroup);
                chipGroup.addView(categoryChip);
            }

            emptyText.setVisibility(View.GONE);
            chipGroup.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            chipGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before readFile and loadLinks use it below.
        filesDir = appContext.getFilesDir();
        String categoryJson = null; // whether the json is null or not will determine the following flow

        try {
            categoryJson = readFile(new File(filesDir, "linkeep-categories.json"));
        } catch (IOException ignored) {
        }
        Gson gson = new Gson(); // definitions for the gson reference
        Type categoryType = new TypeToken<ArrayList<String>>() { }.getType(); // definition of the arraylist type for deserialization

        categories = new ArrayList<>(); // the list of categories starts empty
        if (categoryJson != null && !categoryJson.isEmpty()) { // if the json string is not null or empty
            categories = gson.fromJson(categoryJson, categoryType); // the stored categories are deserialized
        }

        // refreshChips uses chipGroup and emptyText, so both are bound before it runs.
        chipGroup = view.findViewById(R.id.chip_group);
        emptyText = view.findViewById(R.id.category_text);
        bannerCard = view.findViewById(R.id.banner_native_card);
        bannerCard.setVisibility(View.GONE);
        contentLayout = view.findViewById(R.id.relative_layout);

        loadLinks();
        refreshChips();

        categoryInputLayout = view.findViewById(R.id.new_label_text);
        categoryInput = view.findViewById(R.id.CategoryTextEdit);
        categoryInput.addTextChangedListener(new TextWatcher() { // Listener for the text within the category edittext

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears a previous empty-input error.
                categoryInputLayout.setError(null); // attempt for emptying the error message
            }
        });

        // category add button + its event listener
        view.findViewById(R.id.save_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the field returns no Editable.
                String text = Objects.requireNonNull(categoryInput.getText()).toString();

                // Only emptiness is checked, so whitespace-only names and duplicates are both
                // accepted.
                if (text.length() > 0) {
                    if (categories.size() == 0) {
                        chipGroup.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    }
                    // The new name lands in sorted position because refreshChips sorts right
                    // after.
                    categories.add(text);
                    refreshChips();
                    categoryInput.setText("");
                    dirty = true;
                } else {
                    categoryInputLayout.setError(getString(R.string.error_category));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_categories, container, false);
    }

    /**
     * Writes the category list only if it was changed since the last save.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (dirty) { // if the data has been modified
            Gson g = new Gson(); // definitions for the gson object
            Type categoryType = new TypeToken<ArrayList<String>>() { }.getType(); // definition of the arraylist type for serialization
            String toWrite = g.toJson(categories, categoryType); // the list and its type are both used to GSON the contents into a String
            writeCategories(toWrite); // whose String contents are then written inside of the "linkeep-categories" text file
            dirty = false; // dirty is set as false
        }
    }

}
