/*
 * Keeps a list of category names, stored in linkeep-categories.json, and shows each name as a
 * chip. It also loads the link list from linkeep-data.json; that list is only read here, to pass
 * to FilterFromCategory when a chip is tapped. Adding a name from the text field and removing one
 * through ChipCloseListener both change categories and set dataChanged. onPause writes the list
 * back under MainActivity.syncLock when that flag is set.
 */
package com.solteto.linkmanager.Activitys;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.links.AdEligibility;
import app.links.AdManager;
import app.links2.LinkItem;

import com.facebook.ads.NativeAdLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Categories extends AppCompatActivity {

    /**
     * Loaded once in onCreate and handed to FilterFromCategory; this activity never writes it
     * back.
     */
    public List<LinkItem> links;
    /**
     * Sorted in place by every refreshChips call. ChipCloseListener and UndoRemoveListener change
     * it directly.
     */
    public List<String> categories;
    public ChipGroup chipGroup;
    /**
     * Set by an add here and by a removal in ChipCloseListener; onPause saves only while this is
     * true.
     */
    public boolean dataChanged = false;
    private File filesDir;
    public TextInputLayout categoryInputLayout;
    public TextInputEditText categoryInput;
    NativeAdLayout adContainer;
    CardView bannerCard;
    private AdManager adHelper;
    private SharedPreferences prefs;
    AdEligibility adChecker;
    public Context context = this;

    /**
     * Adds a line separator after every line, so a file with content never reads as empty. A
     * missing file throws FileNotFoundException to the caller.
     */
    private String readFile(File file) throws FileNotFoundException {
        // Read file into string builder
        StringBuilder builder = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(file);
        while (scanner.hasNextLine()) {
            builder.append(scanner.nextLine()).append(System.lineSeparator());
        }

        // Return string builder as clean string
        String buildString = builder.toString();
        scanner.close();
        return buildString;
    }

    /**
     * Each chip gets its own ChipCloseListener, which holds this exact chip view so that undo can
     * add the same view back to the group.
     */
    private Chip createChip(final String categoryName, final ChipGroup chipGroup) {
        final Chip chip = new Chip(chipGroup.getContext());
        chip.setText(categoryName);
        chip.setTextSize(14);
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setChipStartPadding(12.0f);
        chip.setChipEndPadding(12.0f);
        chip.setTextColor(getResources().getColor(R.color.white));
        chip.setTextAppearance(R.style.AppTheme_GenderChip);
        chip.setChipBackgroundColorResource(R.color.colorPrimary);
        chip.setRippleColorResource(R.color.colorPrimaryDark);
        chip.setCheckable(false);
        chip.setCloseIconVisible(true);
        chip.setCloseIconResource(R.drawable.ic_close);
        chip.setCloseIconTintResource(R.color.white);
        chip.setOnCloseIconClickListener(new ChipCloseListener(this, categoryName, chipGroup, chip));
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(context, FilterFromCategory.class);
                mIntent.putExtra("link_category", categoryName);
                // The cast works because links is always an ArrayList, either newly created or
                // produced by Gson for the ArrayList type token.
                mIntent.putExtra("link_list", (Serializable) links);
                context.startActivity(mIntent);
            }
        });
        return chip;
    }

    /**
     * A missing or empty linkeep-data.json leaves links as an empty list, so chips still open the
     * filter screen with no links.
     */
    private void loadLinks() {
        //Open JSON data
        String jsonData = null;
        try {
            jsonData = readFile(new File(filesDir, "linkeep-data.json"));
        } catch (IOException e) {
            // handle exception
        }

        //Use the new links format
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LinkItem>>(){}.getType();
        links = new ArrayList<>();
        if (jsonData != null && !jsonData.isEmpty()) {
            links = gson.fromJson(jsonData, type);
        }
    }


    /**
     * Rebuilds every chip from scratch after sorting. The sort uses natural String order, which is
     * case-sensitive, so "Zebra" comes before "apple". When the list is empty, the placeholder
     * text is shown instead of the group.
     */
    public void refreshChips() {
        //Sort category list
        Collections.sort(categories);
        //Refresh chip list
        chipGroup.removeAllViews();
        if (categories.size() > 0) {
            for (String tag : categories) {
                Chip chip = createChip(tag, chipGroup);
                chipGroup.addView(chip);
            }
            findViewById(R.id.category_text).setVisibility(View.GONE);
            findViewById(R.id.chip_group).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.category_text).setVisibility(View.VISIBLE);
            findViewById(R.id.chip_group).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the whole categories file while holding the same lock used elsewhere for file
     * writes, then requests a backup and sets backup_pending.
     */
    private void saveCategories(String jsonData) {
        try {
            //Synchronize file access
            synchronized (MainActivity.syncLock) {
                FileWriter writer = new FileWriter(new File(filesDir, "linkeep-categories.json"));
                writer.write(jsonData);
                writer.flush();
                writer.close();
                new BackupManager(context).dataChanged();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .putBoolean("backup_pending", true)
                        .apply();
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
     * Categories must be loaded and chipGroup found before refreshChips runs, because refreshChips
     * reads both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Get app's file directory
        filesDir = context.getFilesDir();
        // A missing file raises an exception that is caught, and an empty file gives an empty
        // string; either way categories starts as an empty list.
        String jsonData = null;
        try {
            jsonData = readFile(new File(filesDir, "linkeep-categories.json"));
        } catch (IOException e) {
            // handle exception
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        categories = new ArrayList<>();
        if (jsonData != null && !jsonData.isEmpty()) {
            categories = gson.fromJson(jsonData, type);
        }

        chipGroup = findViewById(R.id.chip_group);
        adContainer = findViewById(R.id.native_banner_ad_container);
        bannerCard = findViewById(R.id.banner_native_card);
        adHelper = new AdManager();
        adChecker = new AdEligibility();
        loadLinks();
        refreshChips();

        categoryInputLayout = findViewById(R.id.new_label_text);
        categoryInput = findViewById(R.id.CategoryTextEdit);


        //Hide error message when text entered
        categoryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            // Any edit to the field clears an earlier "empty name" error.
            @Override
            public void afterTextChanged(Editable editable) {
                categoryInputLayout.setError(null);
            }
        });

        //Set onClick event for save button
        findViewById(R.id.save_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Save the new category
                String cat = Objects.requireNonNull(categoryInput.getText()).toString();
                // Only the length is checked, so " " is accepted as a category while "" shows the
                // error.
                if (cat.length() > 0) {
                    // Adding the first category reveals the chip group; refreshChips sets the same
                    // visibility again right after.
                    if (categories.size() == 0) {
                        chipGroup.setVisibility(View.VISIBLE);
                        findViewById(R.id.category_text).setVisibility(View.GONE);
                    }
                    categories.add(cat);
                    refreshChips();
                    categoryInput.setText("");
                    dataChanged = true;
                } else {
                    categoryInputLayout.setError(getString(R.string.error_category));
                }
            }
        });

        //Start loading banner ad
        if (adChecker.isEligible(this) && prefs.getInt("adsEnable", 1) == 1) {
            // The banner is shown only when AdEligibility passes and adsEnable is 1, which is the
            // default when the preference is unset.
            loadBanner();
        } else {
            bannerCard.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes categories as an ArrayList<String> and writes the file only when something
     * changed, then clears the flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dataChanged) {
            //Prepare data to save
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            String jsonData = gson.toJson(categories, type);
            //Save file
            saveCategories(jsonData);
            //Reset dataChanged value
            dataChanged = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
