/*
 * Runs the app's main screen: a side drawer and a bottom bar swap four fragments (link list,
 * categories, archive, settings) into one container, and keep each tab's tints, labels, toolbar
 * title and layout-switch button matching. onCreate binds the views, makes this activity the click
 * listener for the navigation controls, reads preferences and loads the saved link JSON. It then
 * shows the home list and may run a one-time walkthrough and a rate or share prompt chosen by a
 * stored count. For ad-eligible users it fetches remote config, whose callback may show update or
 * transfer dialogs and stores an ads switch that later picks the banner and the exit ad. Back
 * presses close overlays, return to the home list, and otherwise exit through an ad or a
 * press-twice check.
 */
package com.solteto.linkmanager.Activitys;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.facebook.ads.NativeAdLayout;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solteto.linkmanager.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import app.links2.LinkAdapter;
import app.links2.LinkItem;
import app.links.ui.ArchiveFragment;
import app.links.ui.CategoriesFragment;
import app.links.ui.LinkListFragment;
import app.links.ui.SettingsFragment;
import app.links.AdEligibility;
import app.links.AdManager;
import app.links.RateDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener {

    public static final Object syncLock = new Object();
    /**
     * Holds the activity itself; loadData and openLinkActivity use it as their Context.
     */
    public Context context = this;
    LinkListFragment homeFragment;
    SettingsFragment settingsFragment;
    CategoriesFragment categoryFragment;
    ArchiveFragment archiveFragment;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Set by the first back press on the home list and cleared by a delayed task two seconds
     * later; while it is true, another back press finishes the activity.
     */
    boolean backPressedOnce = false;
    RelativeLayout homeLayout, categoryLayout, archiveLayout, settingLayout;
    RelativeLayout menuHome, menuSetting, menuCategory, menuArchive;
    View homeLabel, settingLabel, categoryLabel, archiveLabel;
    ImageView homeIcon, settingIcon, categoryIcon, archiveIcon, navButton, switchLayoutButton, searchButton;
    TextView toolbarTitle;
    View homeView, settingView, categoryView, archiveView;
    ImageView homeNavIcon, settingNavIcon, categoryNavIcon, archiveNavIcon;
    LinearLayout rateLayout, shareLayout, privacyLayout;
    AdEligibility adChecker;
    NativeAdLayout nativeAdContainer;
    CardView bannerCard;
    MaterialSearchView searchView;
    /**
     * Default shared preferences, assigned in onCreate only if still null. loadData, the tutorial
     * listener, the remote-config callbacks and the back-press ad check all read it, so onCreate
     * must set it before calling loadData.
     */
    public SharedPreferences prefs;
    RelativeLayout addMenuLayout;
    /**
     * Written by the remote-config callbacks as they parse each JSON entry; after a loop only the
     * last entry's values remain.
     */
    private String adsEnabled, transferTitle, transferText, transferLink, transferEnabled;
    private File filesDir;
    private AdManager bannerAdLoader;
    /**
     * True when the link list is in list mode; read from isListView in onCreate, flipped by the
     * layout-switch button, and turned into an icon by updateLayoutIcon.
     */
    private boolean listView;

    /**
     * Highlights one bottom-bar pill. resetNavColors first paints all four pills white and their
     * icons black, then this pill gets the nav background colour and its icon the primary tint;
     * without the reset the previous tab would stay highlighted. The cast requires the pill
     * background to be a GradientDrawable.
     */
    private void highlightTab(View pill, ImageView icon) {
        resetNavColors();
        GradientDrawable bg = (GradientDrawable) pill.getBackground();
        bg.setColor(getResources().getColor(R.color.color_bg_nav));
        icon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Reads linkeep-data.json from the app's files directory and parses it with Gson into a list
     * of LinkItem. A missing or unreadable file is swallowed and leaves jsonString null, and a
     * null or empty string gives an empty list without calling Gson. Because it reads prefs,
     * onCreate must assign prefs first.
     */
    private void loadData() {
        filesDir = context.getFilesDir();
        String jsonString = null;
        try {
            jsonString = readFile(new File(filesDir, "linkeep-data.json"));
        } catch (IOException ignored) {
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<LinkItem> type at runtime,
        // so Gson builds LinkItem elements instead of generic maps.
        Type type = new TypeToken<ArrayList<LinkItem>>() {
        }.getType();

        ArrayList<LinkItem> rawList = jsonString != null && !jsonString.isEmpty()
                ? gson.fromJson(jsonString, type)
                : new ArrayList<LinkItem>();

        // The adapter flags come from hide_category and show_url, both false when unset.
        new LinkAdapter(rawList, true,
                prefs.getBoolean("hide_category", false),
                prefs.getBoolean("show_url", false));
    }

    /**
     * Reads the file line by line with a Scanner and joins the lines with the platform line
     * separator, which also follows the last line: a file with lines a and b gives a, separator,
     * b, separator. A missing file raises FileNotFoundException, which loadData catches as an
     * IOException.
     */
    private String readFile(File file)
            throws FileNotFoundException {
        // Sizes the builder from the file length in bytes as a capacity hint only; the final text
        // may be longer or shorter.
        StringBuilder sb = new StringBuilder((int) file.length());
        Scanner s = new Scanner(file);
        while (s.hasNextLine()) {
            sb.append(s.nextLine());
            sb.append(System.lineSeparator());
        }
        String ret = sb.toString();
        s.close();
        return ret;
    }

    /**
     * Queues a five-step walkthrough over the category tab, the add button, the archive tab, the
     * settings tab and the add button again. Posting through a Handler made on the calling thread
     * delays it until the current message, such as onCreate, has finished.
     */
    private void showTutorial() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                TapTargetSequence sequence = new TapTargetSequence(MainActivity.this);
                // The first four targets are not cancelable, so a tap outside them does nothing;
                // only the last one, drawn with a zero target radius, can be cancelled.
                sequence.targets(new TapTarget[]{
                        TapTarget.forView(menuCategory,
                                        getString(R.string.discovery_feature_title3),
                                        getString(R.string.discovery_feature_content3))
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.95f)
                                .targetCircleColor(R.color.surfaceColor)
                                .transparentTarget(false)
                                .titleTextSize(18)
                                .titleTextColor(R.color.white)
                                .descriptionTextColor(R.color.white)
                                .descriptionTextSize(16)
                                .drawShadow(false)
                                .cancelable(false),
                        TapTarget.forView(findViewById(R.id.menu_add),
                                        getString(R.string.discovery_feature_title1),
                                        getString(R.string.discovery_feature_content1))
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.95f)
                                .targetCircleColor(R.color.surfaceColor)
                                .transparentTarget(true)
                                .titleTextSize(18)
                                .titleTextColor(R.color.white)
                                .descriptionTextColor(R.color.white)
                                .descriptionTextSize(16)
                                .drawShadow(false)
                                .cancelable(false),
                        TapTarget.forView(menuArchive,
                                        getString(R.string.discovery_feature_title_archive),
                                        getString(R.string.discovery_feature_content_archive))
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.95f)
                                .targetCircleColor(R.color.surfaceColor)
                                .transparentTarget(false)
                                .titleTextSize(18)
                                .titleTextColor(R.color.white)
                                .descriptionTextColor(R.color.white)
                                .descriptionTextSize(16)
                                .drawShadow(false)
                                .cancelable(false),
                        TapTarget.forView(menuSetting,
                                        getString(R.string.discovery_feature_title_setting),
                                        getString(R.string.discovery_feature_content_setting))
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.95f)
                                .targetCircleColor(R.color.surfaceColor)
                                .transparentTarget(false)
                                .titleTextSize(18)
                                .titleTextColor(R.color.white)
                                .descriptionTextColor(R.color.white)
                                .descriptionTextSize(16)
                                .drawShadow(false)
                                .cancelable(false),
                        TapTarget.forView(findViewById(R.id.menu_add),
                                        getString(R.string.discovery_feature_title4),
                                        getString(R.string.discovery_feature_content4))
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.95f)
                                .targetRadius(0)
                                .transparentTarget(false)
                                .titleTextSize(18)
                                .titleTextColor(R.color.white)
                                .descriptionTextColor(R.color.white)
                                .descriptionTextSize(16)
                                .drawShadow(false)
                                .cancelable(true)});
                // Finishing and cancelling both clear first_start, so onCreate shows the
                // walkthrough once. If neither callback runs, the flag stays true and the
                // walkthrough shows again on the next start.
                sequence.listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        Log.d("call_m_", " :: 1");
                        prefs.edit().putBoolean("first_start", false).apply();
                    }

                    // Single steps need no handling; only the end of the sequence changes state.
                    @Override
                    public void onSequenceStep(TapTarget discoveryView, boolean tappedTarget) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget discoveryView) {
                        Log.d("call_m_", " :: 2");
                        prefs.edit().putBoolean("first_start", false).apply();

                    }
                });
                sequence.start();
            }
        });
    }

    /**
     * Starts LinkAct. With a non-null url, the name, url and an action_send flag go along as
     * extras. With a null url, as from openAddLink, the intent carries no extras, even if a name
     * is given.
     */
    private void openLinkActivity(String name, String url) {
        Intent addSIntent = new Intent(context, LinkAct.class);
        if (url != null) {
            addSIntent.putExtra("link_name", name);
            addSIntent.putExtra("link_url", url);
            addSIntent.putExtra("action_send", true);
        }
        startActivity(addSIntent);
    }

    /**
     * Sets all four bottom-bar pills back to a white background and their icons to a black tint;
     * highlightTab calls it before marking the chosen tab. Each background must be a
     * GradientDrawable for the casts to succeed.
     */
    private void resetNavColors() {
        GradientDrawable bgHome = (GradientDrawable) homeView.getBackground();
        bgHome.setColor(getResources().getColor(R.color.white));
        GradientDrawable bgSetting = (GradientDrawable) settingView.getBackground();
        bgSetting.setColor(getResources().getColor(R.color.white));
        GradientDrawable bgArchive = (GradientDrawable) archiveView.getBackground();
        bgArchive.setColor(getResources().getColor(R.color.white));
        GradientDrawable bgCat = (GradientDrawable) categoryView.getBackground();
        bgCat.setColor(getResources().getColor(R.color.white));
        homeNavIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
        settingNavIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
        archiveNavIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
        categoryNavIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows the grid icon in list mode and the list icon otherwise; callers must run it after each
     * change to listView so the button matches the state.
     */
    private void updateLayoutIcon() {
        if (listView) {
            switchLayoutButton.
                    setImageDrawable(getResources().getDrawable(R.drawable.ic_grid_icon));
        } else {
            switchLayoutButton.
                    setImageDrawable(getResources().getDrawable(R.drawable.ic_list_icon));
        }
    }

    /**
     * Sets a one-hour minimum fetch interval (3600 seconds) and XML defaults, then fetches and
     * activates values. onComplete runs whether or not the fetch succeeded, so the checks read
     * fresh, previously active or default values. Tying the listener to this activity removes it
     * when the activity stops.
     */
    public void fetchRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setMinimumFetchIntervalInSeconds(3600L);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Update dialogs are created before transfer dialogs, and the ads flag is stored
                // last.
                checkUpdate();
                checkTransfer();
                checkAds();
            }

            // Expects an ads array of entries with an enable field and writes adsEnable for each,
            // so the last entry wins: enable 1 then 0 stores 0. An empty array or a parse error
            // leaves the stored value as it was. onCreate reads adsEnable before this runs, so a
            // new value first affects the back-press exit ad and the banner choice in the next
            // onCreate.
            private void checkAds() {
                String fetch_data;
                if (remoteConfig != null) {
                    fetch_data = remoteConfig.getString("ads_1");
                    Log.e("ConfigTAG_displayData", "moreApp_data:" + fetch_data);
                    try {
                        JSONObject jsonObject = new JSONObject(fetch_data);
                        JSONArray jsonArray = jsonObject.getJSONArray("ads");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            adsEnabled = jsonObject1.getString("enable");

                            // Only the exact string 1 stores 1; any other value, such as 0, stores
                            // 0.
                            if (adsEnabled.equals("1")) {
                                prefs.edit().putInt("adsEnable", 1).apply();
                            } else {
                                prefs.edit().putInt("adsEnable", 0).apply();
                            }
                        }

                    } catch (JSONException ignored) {
                    }
                }
            }

            // Shows one dialog for each entry in the transfer array whose enable is 1, with that
            // entry's title, text and link. A JSONException on any entry, such as a missing key,
            // ends the loop, but dialogs already shown stay open.
            private void checkTransfer() {
                String fetch_data;
                if (remoteConfig != null) {
                    fetch_data = remoteConfig.getString("transfer_1");
                    Log.e("ConfigTAG_displayData", "moreApp_data:" + fetch_data);
                    try {
                        JSONObject jsonObject = new JSONObject(fetch_data);
                        JSONArray jsonArray = jsonObject.getJSONArray("transfer");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            // transferLink is a field that each entry overwrites, so every
                            // dialog keeps its own entry's link for its Install handler.
                            transferEnabled = jsonObject1.getString("enable");
                            transferTitle = jsonObject1.getString("transfer_title");
                            transferText = jsonObject1.getString("transfer_text");
                            transferLink = jsonObject1.getString("link");

                            if (transferEnabled.equals("1")) {
                                final String link = transferLink;

                                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                                adb.setCancelable(false);
                                adb.setTitle(transferTitle);
                                adb.setMessage(transferText);

                                // The dialog has only this button and cannot be cancelled, so
                                // Install is the only way to close it: it opens the link with
                                // ACTION_VIEW, and AlertDialog then dismisses the dialog by
                                // default.
                                adb.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        startActivity(browserIntent);
                                    }
                                });

                                adb.setCancelable(false);
                                AlertDialog ad = adb.create();
                                ad.show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reads the update array and shows a dialog for each entry whose version_code is above
            // the fixed local value of 11. Type 1 offers Update or Cancel, type 2 offers Update or
            // Exit, and any other type shows nothing. Example: version_code 12 with type 2 shows
            // the Exit variant; version_code 11 shows nothing because 11 < 11 is false.
            private void checkUpdate() {
                String fetch_data, update_type, update_title, update_text, version_code;
                if (remoteConfig != null) {
                    fetch_data = remoteConfig.getString("update_1");
                    Log.e("ConfigTAG_displayData", "moreApp_data:" + fetch_data);
                    try {
                        JSONObject jsonObject = new JSONObject(fetch_data);
                        JSONArray jsonArray = jsonObject.getJSONArray("update");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            version_code = jsonObject1.getString("version_code");
                            update_type = jsonObject1.getString("update_type");
                            update_title = jsonObject1.getString("update_title");
                            update_text = jsonObject1.getString("update_text");

                            // fixed local version code
                            int localVersion = 11;
                            // A version_code that is not a plain integer throws
                            // NumberFormatException here, which the handler below also
                            // catches, so nothing shows.
                            int serverVersion = Integer.parseInt(version_code);
                            // Package name used to build the store links in the Update handlers.
                            final String appPackageName = getPackageName();
                            Log.d("up_type", "cv ::" + localVersion + " lv ::" + serverVersion);

                            if (update_type.equals("1")) {
                                if (localVersion < serverVersion) {
                                    AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                                    adb.setCancelable(true);
                                    adb.setTitle(update_title);
                                    adb.setMessage(update_text);

                                    // Tries the market scheme first. If no installed app handles
                                    // it, startActivity throws ActivityNotFoundException and the
                                    // https store page opens instead.
                                    adb.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException anfe) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                                startActivity(intent);
                                            }
                                            dialog.dismiss();
                                        }
                                    });

                                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // This last call overrides the earlier setCancelable(true), so
                                    // back presses and outside taps do not close the dialog; only
                                    // its buttons do.
                                    adb.setCancelable(false);
                                    AlertDialog ad = adb.create();
                                    ad.show();
                                }
                            } else if (update_type.equals("2")) {
                                if (localVersion < serverVersion) {

                                    AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                                    adb.setCancelable(true);
                                    adb.setTitle(update_title);
                                    adb.setMessage(update_text);

                                    adb.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException anfe) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                                startActivity(intent);
                                            }

                                            dialog.dismiss();
                                        }
                                    });

                                    // Exit moves the task to the background and finishes this
                                    // activity, so the user leaves without updating.
                                    adb.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            moveTaskToBack(true);
                                            finish();
                                        }
                                    });

                                    // As with the type 1 dialog, the final setCancelable(false)
                                    // wins, leaving Update and Exit as the only ways out.
                                    adb.setCancelable(false);
                                    AlertDialog ad = adb.create();
                                    ad.show();
                                }
                            }
                        }

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Offers Share, No thanks and Cancel. Share closes the dialog and calls RateDialog.shareApp.
     * No thanks stores count 0, so the check in onCreate no longer matches 9. Cancel only closes
     * and leaves count as it was.
     */
    private void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.share_dialog_msg));
        builder.setCancelable(true);

        builder.setPositiveButton(
                getResources().getString(R.string.share),
                (dialog, id) -> {
                    dialog.cancel();
                    RateDialog.shareApp(this);
                });

        builder.setNeutralButton(getResources().getString(R.string.no_thanks), (dialog, id) -> {
            dialog.cancel();
            prefs.edit().putInt("count", 0).apply();
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Opens LinkAct with no extras; the add button uses it.
     */
    public void openAddLink() {
        openLinkActivity(null, null);
    }

    /**
     * Closing the drawer or the search does not end handling. The same press goes on below, so
     * from another tab one press both closes the drawer and returns to the home list.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (searchView != null) {
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
            }
        }
        // Any fragment other than the link list returns to home and restores the home tab's tints,
        // labels, layout button and title, matching what a home menu click sets.
        if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LinkListFragment)) {
            switchFragment(homeFragment);
            homeIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            categoryIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
            archiveIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
            settingIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);

            homeLabel.setVisibility(View.VISIBLE);
            categoryLabel.setVisibility(View.INVISIBLE);
            archiveLabel.setVisibility(View.INVISIBLE);
            settingLabel.setVisibility(View.INVISIBLE);

            switchLayoutButton.setVisibility(View.VISIBLE);

            toolbarTitle.setText(getResources().getString(R.string.app_name));
            highlightTab(homeView, homeNavIcon);
        } else {
            // On the home list, an eligible user with adsEnable at 1, also the default when unset,
            // gets the AdManager exit ad instead of the press-twice check.
            if (adChecker.isEligible(this) && !isFinishing() && prefs.getInt("adsEnable", 1) == 1) {
                bannerAdLoader.showExitAd(this, this);
            } else {
                // The first press sets the flag and shows a snackbar; a second press while the
                // flag is still set finishes. Presses at 0 s and 1.5 s exit. Presses at 0 s and
                // 2.5 s show the snackbar twice, because the reset ran at 2 s.
                if (backPressedOnce) {
                    finish();
                } else {
                    this.backPressedOnce = true;
                    Snackbar.make(findViewById(android.R.id.content),
                            getResources().getString(R.string.press_again_exit), Snackbar.LENGTH_SHORT).show();
                }

                Handler h = new Handler();
                // Each press in this branch schedules its own reset two seconds later.
                h.postDelayed(() -> backPressedOnce = false, 2000);
            }
        }
    }

    /**
     * Replaces whatever is in fragment_container and commits. The commit runs asynchronously, so
     * findFragmentById can still return the old fragment right after. A null fragment does nothing
     * and returns false.
     */
    private boolean switchFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
            return true;
        } else {
            return false;
        }
    }

    private void hideBanner() {
        bannerCard.setVisibility(View.GONE);
    }

    /**
     * When the user is eligible, loads the native banner into its container and card with the
     * placement id from banner_home_footer; otherwise hides the card. It checks eligibility again
     * even though onCreate already did.
     */
    private void loadBanner() {
        if (adChecker.isEligible(this)) {
            bannerAdLoader.loadNativeBanner(
                    this,
                    nativeAdContainer,
                    bannerCard, getResources().getString(R.string.banner_home_footer)
            );
        } else {
            hideBanner();
        }
    }

    /**
     * One handler for the drawer rows, bottom-bar items and toolbar buttons, chosen by view id;
     * each drawer row shares a case with its bottom-bar item.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_nav:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;

            // Flips listView whatever is shown, but tells the list fragment only when it is in the
            // container. The other tabs hide this button, so it is normally pressed on the home
            // list.
            case R.id.btnSwitchLay:
                listView = !listView;
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LinkListFragment) {
                    LinkListFragment linkListFragment = (LinkListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (linkListFragment != null) {
                        linkListFragment.toggleListView();
                    }
                }
                updateLayoutIcon();
                break;

            // Nav drawer - layout menu items
            case R.id.layout_home:
            case R.id.menu_home:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // Replaces only when the container does not already hold a link list, so tapping
                // the active tab keeps the current fragment instance.
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LinkListFragment)) {
                    switchFragment(homeFragment);
                }
                // The chosen tab's icon gets the accent tint and the rest grey. Labels set to
                // INVISIBLE keep their space, so the rows do not shift.
                homeIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                categoryIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
                archiveIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
                settingIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);

                homeLabel.setVisibility(View.VISIBLE);
                categoryLabel.setVisibility(View.INVISIBLE);
                archiveLabel.setVisibility(View.INVISIBLE);
                settingLabel.setVisibility(View.INVISIBLE);

                // Only the home tab shows the layout-switch button; the other tabs set it to GONE.
                switchLayoutButton.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getResources().getString(R.string.app_name));

                // Makes the bottom-bar pill match the drawer selection.
                highlightTab(homeView, homeNavIcon);
                break;

            case R.id.layout_category:
            case R.id.menu_category:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // Same pattern as home for categories: replace only if another fragment is shown,
                // then tint, label, title and pill.
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CategoriesFragment)) {
                    switchFragment(categoryFragment);
                }

                categoryIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                homeIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
                archiveIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
                settingIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);

                categoryLabel.setVisibility(View.VISIBLE);
                homeLabel.setVisibility(View.INVISIBLE);
                archiveLabel.setVisibility(View.INVISIBLE);
                settingLabel.setVisibility(View.INVISIBLE);

                switchLayoutButton.setVisibility(View.GONE);
                toolbarTitle.setText(getResources().getString(R.string.category));

                highlightTab(categoryView, categoryNavIcon);
                break;

            case R.id.layout_archive:
            case R.id.menu_archive:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArchiveFragment)) {
                    switchFragment(archiveFragment);
                }

                archiveIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                categoryIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
                homeIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
                settingIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);

                archiveLabel.setVisibility(View.VISIBLE);
                categoryLabel.setVisibility(View.INVISIBLE);
                homeLabel.setVisibility(View.INVISIBLE);
                settingLabel.setVisibility(View.INVISIBLE);

                switchLayoutButton.setVisibility(View.GONE);
                toolbarTitle.setText(getResources().getString(R.string.archive));

                highlightTab(archiveView, archiveNavIcon);
                break;

            case R.id.layout_setting:
            case R.id.menu_setting:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment)) {
                    switchFragment(settingsFragment);
                }

                settingIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                homeIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
                archiveIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);
                categoryIcon.setColorFilter(ContextCompat.getColor(
                        this, R.color.color_6b6c71), PorterDuff.Mode.SRC_IN);

                settingLabel.setVisibility(View.VISIBLE);
                homeLabel.setVisibility(View.INVISIBLE);
                archiveLabel.setVisibility(View.INVISIBLE);
                categoryLabel.setVisibility(View.INVISIBLE);

                switchLayoutButton.setVisibility(View.GONE);
                toolbarTitle.setText(getResources().getString(R.string.settings));

                highlightTab(settingView, settingNavIcon);
                break;

            // The rate, share and privacy rows close the drawer first, then call RateDialog or
            // open InternalBrowserActivity.
            case R.id.layout_rate:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                RateDialog.showRateDialog(this);
                break;

            case R.id.layout_share:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                RateDialog.shareApp(this);
                break;

            case R.id.layout_privacy:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                Intent privacyIntent = new Intent(this, InternalBrowserActivity.class);
                startActivity(privacyIntent);
                break;

            // Search is set up only while the link list is shown; on other tabs this button does
            // nothing.
            case R.id.btnSearch:
                LinkListFragment linkListFragment = null;
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LinkListFragment) {
                    linkListFragment = (LinkListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (linkListFragment != null) {
                        linkListFragment.setupSearch(searchView);
                    }
                }
                break;
        }
    }

    /**
     * Order matters here. Views are found before listeners are set, prefs is assigned before
     * loadData and the preference reads, and listView is read before updateLayoutIcon.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        rateLayout = findViewById(R.id.layout_rate);
        searchView = findViewById(R.id.search_view);
        shareLayout = findViewById(R.id.layout_share);
        privacyLayout = findViewById(R.id.layout_privacy);
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        bannerCard = findViewById(R.id.banner_native_card);

        adChecker = new AdEligibility();
        bannerAdLoader = new AdManager();


        categoryView = findViewById(R.id.view_cat);
        homeView = findViewById(R.id.view_home);
        settingView = findViewById(R.id.view_setting);
        archiveView = findViewById(R.id.view_archive);

        homeNavIcon = findViewById(R.id.nav_home);
        categoryNavIcon = findViewById(R.id.nav_cat);
        archiveNavIcon = findViewById(R.id.nav_archive);
        settingNavIcon = findViewById(R.id.nav_setting);

        searchButton = findViewById(R.id.btnSearch);
        homeLayout = findViewById(R.id.layout_home);
        categoryLayout = findViewById(R.id.layout_category);
        archiveLayout = findViewById(R.id.layout_archive);
        settingLayout = findViewById(R.id.layout_setting);
        toolbarTitle = findViewById(R.id.toolbar_title);
        navButton = findViewById(R.id.action_nav);
        switchLayoutButton = findViewById(R.id.btnSwitchLay);

        menuHome = findViewById(R.id.menu_home);
        menuSetting = findViewById(R.id.menu_setting);
        menuCategory = findViewById(R.id.menu_category);
        menuArchive = findViewById(R.id.menu_archive);
        homeIcon = findViewById(R.id.ic_home);
        settingIcon = findViewById(R.id.ic_setting);
        categoryIcon = findViewById(R.id.ic_cat);
        archiveIcon = findViewById(R.id.ic_archive);
        homeLabel = findViewById(R.id.lbl_home);
        settingLabel = findViewById(R.id.lbl_setting);
        categoryLabel = findViewById(R.id.lbl_cat);
        archiveLabel = findViewById(R.id.lbl_archive);

        homeLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        archiveLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        menuHome.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        menuCategory.setOnClickListener(this);
        menuArchive.setOnClickListener(this);
        switchLayoutButton.setOnClickListener(this);
        navButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Each fragment is created once here and reused by switchFragment, so changing tabs swaps
        // the same instances in and out.
        homeFragment = LinkListFragment.newInstance(this);
        settingsFragment = SettingsFragment.newInstance(this);
        archiveFragment = ArchiveFragment.newInstance(this);
        categoryFragment = CategoriesFragment.newInstance(this);

        // Setup the toolbar
        toolbar = findViewById(R.id.toolbar_main);

        // Setup the drawer menu
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle redraws the options menu when the drawer opens or closes, which runs
        // onCreateOptionsMenu again.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                MainActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                MainActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Keep the sliding drawer drawn above the content
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();

                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // The built-in drawer indicator is off; the custom nav button opens and closes the drawer
        // in onClick.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Assigns prefs only if it is still null; it must be set before loadData and the reads
        // below.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        listView = prefs.getBoolean("isListView", false);

        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator);

        addMenuLayout = findViewById(R.id.menu_add);

        loadData();
        addMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddLink();
            }
        });

        // Load home fragment by default
        switchFragment(homeFragment);

        // first_start defaults to true, so a fresh install sees the walkthrough until the sequence
        // listener clears it.
        if (prefs.getBoolean("first_start", true)) {
            showTutorial();
        }
        // Matches the switch icon to listView and marks the home pill for the default home
        // fragment.
        updateLayoutIcon();
        highlightTab(homeView, homeNavIcon);

        // Prompt for a rating or a share depending on the stored count
        int count = prefs.getInt("count", 0);
        // The prompts fire only when count is exactly 5 or 9; this method only reads count, and No
        // thanks in the share dialog resets it to 0.
        if (count == 5) {
            RateDialog.showRateDialog(this);
        } else if (count == 9) {
            showShareDialog();
        }

        // Remote config, and so the update and transfer dialogs, runs only for eligible users. The
        // banner choice reads adsEnable from an earlier fetch, default 1, because the fetch just
        // started cannot complete before onCreate returns.
        if (adChecker.isEligible(this)) {
            fetchRemoteConfig();
            if (prefs.getInt("adsEnable", 1) == 1) {
                loadBanner();
            } else {
                hideBanner();
            }
        } else {
            hideBanner();
        }
    }

    /**
     * Inflates menu_main and links the search view to its action_search item; returning true shows
     * the menu. Runs again after each invalidateOptionsMenu from the drawer toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Attach the search view to the search menu item
        getMenuInflater().inflate(R.menu.menu_main, menu);

        searchView.setMenuItem(menu.findItem(R.id.action_search));

        return true;
    }

}
