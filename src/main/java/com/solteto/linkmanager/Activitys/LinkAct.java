/*
 * Edits one link: name, description and URL fields, plus two chip groups built from the same saved
 * category list, one for the category and one, shown while a check box is ticked, for a
 * sub-category. onCreate loads the categories from a JSON file, builds the chips and pre-fills the
 * form from intent extras. Saving validates the fields and passes the values to MainActivity as
 * extras instead of storing the link here. The category dialog listeners call back into
 * refreshCategoryChips, refreshSubCategoryChips and saveJsonFile. JSON writes hold
 * MainActivity.syncLock and flag a pending backup.
 */
package com.solteto.linkmanager.Activitys;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.links.AdEligibility;
import app.links.AdManager;
import app.links2.LinkArchive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

public class LinkAct extends AppCompatActivity {
    public TextInputEditText nameEdit;
    public TextInputEditText urlEdit;
    public TextInputLayout nameLayout;
    public TextInputLayout urlLayout;
    public LinearLayout subCategoriesLayout;
    /**
     * Zero means the extra was absent; onOptionsItemSelected forwards linkId and runs archiveLink
     * only for non-zero values.
     */
    private long linkId = 0, archiveId = 0;
    /**
     * Set when the intent carries action_send; on save it is forwarded and need_to_update is
     * stored in preferences.
     */
    private boolean isSendAction =false;
    public Context context = this;
    /**
     * Shared with CategorySaveClickListener, which appends to it before serializing; both refresh
     * methods sort it in place.
     */
    public List<String> categories;
    private File filesDir;
    private TextInputEditText descriptionEdit;
    private ChipGroup categoryGroup, subCategoryGroup;
    private CheckBox subCategoryCheckBox;
    /**
     * Assigned in onCreate; saveJsonFile dereferences it, so no write may happen before that.
     */
    private SharedPreferences prefs;
    NativeAdLayout adContainer;
    CardView bannerCard;
    AdEligibility connectivityChecker;
    private AdManager adLoader;

    /**
     * Rebuilds the file content line by line and ends every line, the last one included, with the
     * platform separator. A missing file throws FileNotFoundException, which callers treat as an
     * empty list. Presizing the builder to the file length in bytes is only a capacity hint.
     */
    private String readFile(File file) throws FileNotFoundException {
        StringBuilder text = new StringBuilder((int) file.length());
        Scanner scan = new Scanner(file);
        String NL = System.lineSeparator();
        while (scan.hasNextLine()) {
            text.append(scan.nextLine());
            text.append(NL);
        }
        String returnText = text.toString();
        scan.close();
        return returnText;
    }

    /**
     * Removes the archive entry whose createdAt equals archiveId from the archive JSON file and
     * rewrites the file. Only the first matching entry is removed, and when none matches the list
     * is written back unchanged. A missing or empty file gives an empty list, so an empty JSON
     * array is written.
     */
    private void archiveLink() {
        // update archive list
        filesDir = context.getFilesDir();
        File archiveFile = new File(filesDir, "linkeep-archive.json");
        String jsonString;
        try {
            jsonString = readFile(archiveFile);
        } catch (IOException e) {
            jsonString = null;
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<LinkArchive>>() {
        }.getType();
        ArrayList<LinkArchive> linkArchives = new ArrayList<>();
        if (jsonString != null && !jsonString.isEmpty()) linkArchives = gson.fromJson(jsonString, listType);
        LinkArchive linkArchive = null;
        for (LinkArchive item : linkArchives) {
            if (item.getCreatedAt() == archiveId) {
                linkArchive = item;
                break;
            }
        }
        if (linkArchive != null) linkArchives.remove(linkArchive);
        gson = new Gson();
        jsonString = gson.toJson(linkArchives, listType);
        saveJsonFile(archiveFile, jsonString);
    }

    /**
     * Loads the native banner only when the eligibility check passes; otherwise the banner card is
     * hidden.
     */
    private void loadBannerAd()
    {
        if(connectivityChecker.isEligible(this))
        {
            adLoader.loadNativeBanner(this, adContainer, bannerCard,getResources().getString(R.string.banner_home_footer));
        }
        else
        {
            bannerCard.setVisibility(View.GONE);
        }
    }


    /**
     * An empty or whitespace-only name sets the error text; anything else passes null, which
     * clears an earlier error. onOptionsItemSelected decides whether to save by reading getError,
     * so this call is what sets that check.
     */
    public void validateName(String nameText, TextInputLayout nameLayout) {
        String nameError = null;
        if (nameText.length() == 0 || nameText.trim().equals("")) {
            nameError = getString(R.string.error_name);
        }
        nameLayout.setError(nameError);
    }

    public void validateUrl(String urlText, TextInputLayout urlLayout) {
        String urlError = null;
        if (urlText.length() == 0 || urlText.trim().equals("")) {
            urlError = getString(R.string.error_url1);
        } else if (!urlText.startsWith("http://") && !urlText.startsWith("https://") && !urlText.startsWith("ftp://")) {
            urlError = getString(R.string.error_url2);
        }
        urlLayout.setError(urlError);
    }

    /**
     * Sorts the shared list in place, then rebuilds every chip from scratch, which also drops the
     * current selection, so a chip that must be checked has to be checked after this runs. Single
     * selection keeps at most one chip checked, which is what getCheckedChipId reads on save. With
     * no categories the group is hidden and a placeholder text is shown.
     */
    @SuppressLint("ResourceType")
    public void refreshCategoryChips() {
        Collections.sort(categories);
        categoryGroup.removeAllViews();
        categoryGroup.setSingleSelection(true);
        if (categories.size() > 0) {
            for (String itemText : categories) {
                Chip chip = new Chip(categoryGroup.getContext(), null, 2131755633);
                chip.setText(itemText);
                chip.setTextSize(14);
                chip.setEllipsize(TextUtils.TruncateAt.END);
                chip.setChipStartPadding(12);
                chip.setChipEndPadding(12);
                chip.setTextColor(getColorStateList(R.drawable.chip_text_color_state));
                chip.setTextAppearance(R.style.AppTheme_GenderChip2);
                chip.setChipBackgroundColorResource(R.drawable.chip_background_color_state);
                chip.setCheckable(true);
                chip.setClickable(true);
                chip.setCheckedIconVisible(false);
                categoryGroup.addView(chip);
            }
            findViewById(R.id.category_text).setVisibility(View.GONE);
            categoryGroup.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.category_text).setVisibility(View.VISIBLE);
            categoryGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the sub-category chips from the same list as refreshCategoryChips, so any category
     * can also be chosen as a sub-category; only the target group and placeholder view differ.
     */
    @SuppressLint("ResourceType")
    public void refreshSubCategoryChips() {
        Collections.sort(categories);
        subCategoryGroup.removeAllViews();
        subCategoryGroup.setSingleSelection(true);
        if (categories.size() > 0) {
            for (String itemText : categories) {
                Chip chip = new Chip(subCategoryGroup.getContext(), null, 2131755633);
                chip.setText(itemText);
                chip.setTextSize(14);
                chip.setEllipsize(TextUtils.TruncateAt.END);
                chip.setChipStartPadding(12);
                chip.setChipEndPadding(12);
                chip.setTextColor(getResources().getColorStateList(R.drawable.chip_text_color_state));
                chip.setTextAppearance(R.style.AppTheme_GenderChip2);
                chip.setChipBackgroundColorResource(R.drawable.chip_background_color_state);
                chip.setCheckable(true);
                chip.setClickable(true);
                chip.setCheckedIconVisible(false);
                subCategoryGroup.addView(chip);
            }
            findViewById(R.id.category_text2).setVisibility(View.GONE);
            subCategoryGroup.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.category_text2).setVisibility(View.VISIBLE);
            subCategoryGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites the file with the given text while holding MainActivity.syncLock, so writers that
     * use that lock do not interleave. After a successful write it tells BackupManager that data
     * changed and sets backup_pending. An IOException is swallowed: then neither step happens and
     * the caller is not told.
     */
    public void saveJsonFile(File fileName, String jsonString) {
        synchronized (MainActivity.syncLock) {
            try {
                FileWriter writer = new FileWriter(fileName);
                writer.write(jsonString);
                writer.flush();
                writer.close();
                // Data has changed - request backup
                BackupManager backupManager = new BackupManager(context);
                backupManager.dataChanged();
                prefs.edit().putBoolean("backup_pending", true).apply();
            } catch (IOException ignored) {
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);


        // prefs must be set before saveJsonFile or the ad check at the end of onCreate use it.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        nameEdit = findViewById(R.id.textEdit1);
        descriptionEdit = findViewById(R.id.textEdit3);
        urlEdit = findViewById(R.id.textEdit2);

        // get categories
        filesDir = context.getFilesDir();
        File file = new File(filesDir, "linkeep-categories.json");
        String jsonString;
        try {
            jsonString = readFile(file);
        } catch (IOException e) {
            jsonString = null;
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        categories = new ArrayList<>();
        // A missing or empty file leaves an empty list, which the chip refresh shows as the
        // placeholder text.
        if (jsonString != null && !jsonString.isEmpty()) categories = gson.fromJson(jsonString, listType);

        categoryGroup = findViewById(R.id.chip_group);
        subCategoryGroup = findViewById(R.id.chip_group2);
        subCategoriesLayout = findViewById(R.id.sub_categories_layout);

        adContainer = findViewById(R.id.native_banner_ad_container);
        bannerCard = findViewById(R.id.banner_native_card);

        adLoader = new AdManager();
        connectivityChecker = new AdEligibility();

        // add category check box listener
        subCategoryCheckBox = findViewById(R.id.checkbox);
        // Registered before the intent is read, so ticking the box for a link_sub_category extra
        // below also shows the sub-category layout.
        subCategoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
                subCategoriesLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // fill category chips
        refreshCategoryChips();
        refreshSubCategoryChips();

        // get values from intent (if any)
        Intent intent = getIntent();
        if (intent.hasExtra("link_name")) {
            String linkName = intent.getStringExtra("link_name");
            if (linkName != null) nameEdit.setText(linkName);
        }
        boolean descriptionIsSet = false;
        if (intent.hasExtra("link_description")) {
            String linkDescription = intent.getStringExtra("link_description");
            if (linkDescription != null) {
                descriptionEdit.setText(linkDescription);
                descriptionIsSet = true;
            }
        }
        if (intent.hasExtra("link_url")) {
            String linkUrl = intent.getStringExtra("link_url");
            if (linkUrl != null) {
                if (linkUrl.contains("https://") || linkUrl.contains("http://") || linkUrl.contains("ftp://")) {
                    StringBuilder textBuilder = new StringBuilder();
                    for (String word : linkUrl.split("\\s")) {
                        if (word.startsWith("https://") || word.startsWith("http://") || word.startsWith("ftp://")) linkUrl = word;
                        else textBuilder.append(word).append(" ");
                    }
                    if (!descriptionIsSet) descriptionEdit.setText(textBuilder.toString());
                    urlEdit.setText(linkUrl);
                } else descriptionEdit.setText(linkUrl);
            }
        }
        if (intent.hasExtra("link_name") && intent.hasExtra("link_url")) setTitle(R.string.link_activity2);

        // Matching depends on the chips built above; a category with no matching chip leaves all
        // chips unchecked.
        if (intent.hasExtra("link_category")) {
            String linkCategory = intent.getStringExtra("link_category");
            if (linkCategory != null) {
                for (int index = 0; index < categoryGroup.getChildCount(); index++) {
                    Chip chip = (Chip) categoryGroup.getChildAt(index);
                    if (chip.getText().equals(linkCategory)) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        }
        if (intent.hasExtra("link_sub_category")) {
            String linkSubCategory = intent.getStringExtra("link_sub_category");
            if (linkSubCategory != null) {
                subCategoryCheckBox.setChecked(true);
                for (int index = 0; index < subCategoryGroup.getChildCount(); index++) {
                    Chip chip = (Chip) subCategoryGroup.getChildAt(index);
                    if (chip.getText().equals(linkSubCategory)) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        }
        if (intent.hasExtra("link_id")) linkId = intent.getLongExtra("link_id", 0);
        if (intent.hasExtra("link_archive_id")) archiveId = intent.getLongExtra("link_archive_id", 0);
        if (intent.hasExtra("action_send")) isSendAction = true;

        // add text change listeners
        nameLayout = findViewById(R.id.outlinedTextField1);
        // Both watchers validate again on every edit, so errors appear and clear while the user
        // types.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = Objects.requireNonNull(nameEdit.getText()).toString();
                validateName(text, nameLayout);
            }

        });

        urlLayout = findViewById(R.id.outlinedTextField2);
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = Objects.requireNonNull(urlEdit.getText()).toString();
                validateUrl(text, urlLayout);
            }

        });

        // create category listener
        final Button newCategoryButton = findViewById(R.id.new_category);
        // The dialog opener receives the same categories file read above, so new categories are
        // saved back to it.
        CategoryDialogOpener categoryDialogOpener = new CategoryDialogOpener(this, file);
        newCategoryButton.setOnClickListener(categoryDialogOpener);

        // A missing adsEnable preference counts as 1, so the banner loads until SplashScreen
        // stores 0 from the remote configuration.
        if(connectivityChecker.isEligible(this) && prefs.getInt("adsEnable", 1)==1)
        {
            loadBannerAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_link, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            String name = Objects.requireNonNull(nameEdit.getText()).toString();
            String description = Objects.requireNonNull(descriptionEdit.getText()).toString();
            String url = Objects.requireNonNull(urlEdit.getText()).toString();
            String category = "";
            String subCategory = "";
            // Any exception while reading chip text leaves category or subCategory as an empty
            // string. A sub-category is taken only while the check box is ticked, even if a chip
            // in that group is still checked.
            try {
                if (categoryGroup.getCheckedChipId() != View.NO_ID) {
                    Chip chip = categoryGroup.findViewById(categoryGroup.getCheckedChipId());
                    category = chip.getText().toString();
                }
                if (subCategoryGroup.getCheckedChipId() != View.NO_ID && subCategoryCheckBox.isChecked()) {
                    Chip chip = subCategoryGroup.findViewById(subCategoryGroup.getCheckedChipId());
                    subCategory = chip.getText().toString();
                }
            } catch (Exception ignored) {
            }

            // Validation runs again here because the watchers fire only on edits: a field that was
            // never touched has no error set yet.
            validateName(name, nameLayout);
            validateUrl(url, urlLayout);
            if (nameLayout.getError() == null && urlLayout.getError() == null) {
                // All values go to MainActivity as extras, with link_id only for an existing link.
                // CLEAR_TOP brings an existing MainActivity in the task forward and closes the
                // activities above it, and finish closes this screen.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("link_name", name);
                intent.putExtra("link_description", description);
                intent.putExtra("link_url", url);
                intent.putExtra("link_category", category);
                intent.putExtra("link_sub_category", subCategory);
                if (linkId != 0) intent.putExtra("link_id", linkId);
                // The archive file changes only at save time: when the intent carried a non-zero
                // link_archive_id, the matching entry is removed now, and leaving without saving
                // keeps it.
                if (archiveId != 0) archiveLink();
                if (isSendAction) {
                    intent.putExtra("action_send", true);
                    prefs.edit().putBoolean("need_to_update", true).apply();
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }

        // Failed validation falls through to here, so the screen stays open with the error texts
        // shown.
        return super.onOptionsItemSelected(item);
    }
}
