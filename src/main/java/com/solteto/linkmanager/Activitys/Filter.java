/*
 * Lists only the links whose category or sub-category equals the category name passed in the
 * launching intent. The user can switch between a one-column list and a two-column staggered grid.
 * onCreate reads the link_category and link_list extras, filters them into a new list for the
 * adapter, shows the count and an empty-state layout, and decides whether to load a banner. The
 * layout choice lives in default SharedPreferences under isListView; it is read at start and
 * rewritten by the menu toggle, which also redraws the menu icon.
 */
package com.solteto.linkmanager.Activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.links.AdEligibility;
import app.links.AdManager;
import app.links2.LinkAdapter;
import app.links2.LinkItem;

import com.facebook.ads.NativeAdLayout;
import com.solteto.linkmanager.R;

import java.util.ArrayList;

public class Filter extends AppCompatActivity {


    private RecyclerView recyclerView;
    private LinkAdapter adapter;
    /**
     * True for the linear list and false for the grid; it mirrors the isListView preference and
     * drives both the layout manager and the menu icon.
     */
    private boolean isListView;
    private SharedPreferences prefs;
    private AdManager bannerAdLoader;
    NativeAdLayout bannerAdContainer;
    CardView bannerAdCard;

    AdEligibility adEligibility;
    /**
     * Performs no eligibility check itself; onCreate checks eligibility and the adsEnable
     * preference before calling it.
     */
    private void loadBannerAd() {
        bannerAdLoader.loadNativeBanner(this,
                bannerAdContainer, bannerAdCard, getResources().getString(R.string.banner_home_footer));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        if(prefs == null){
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        // Defaults to false, so a first launch shows the grid.
        isListView = prefs.getBoolean("isListView", false);
        bannerAdContainer = findViewById(R.id.native_banner_ad_container);
        bannerAdCard = findViewById(R.id.banner_native_card);
        bannerAdLoader = new AdManager();
        adEligibility = new AdEligibility();

        // Stays null when no link_category extra is sent; equals(null) then never matches, the
        // filtered list stays empty and the empty layout appears.
        String category = null;
        if (this.getIntent().hasExtra("link_category")){

            category = getIntent().getStringExtra("link_category");
            this.setTitle(category);

        }

        ArrayList<LinkItem> linkList = new ArrayList();
        // Without a link_list extra the list stays empty; the cast is unchecked, so the extra must
        // hold an ArrayList of LinkItem.
        if (this.getIntent().hasExtra("link_list")) {
            linkList = (ArrayList<LinkItem>) this.getIntent().getSerializableExtra("link_list");
        }

        recyclerView = findViewById(R.id.recyclerview);
        ArrayList<LinkItem> newLinkList = new ArrayList<>();
        for (LinkItem tmp:linkList) {

            // An item is kept when either field equals category exactly, case included, and null
            // fields are skipped. For category Work, an item with category Home and sub-category
            // Work is kept, while one with category work is not.
            if ((tmp.getCategory() != null && tmp.getCategory().equals(category))
                || (tmp.getSubCategory() != null && tmp.getSubCategory().equals(category)) ){

                newLinkList.add(tmp);

            }
        }
        // hide_category and show_url both default to false when never set.
        adapter = new LinkAdapter(newLinkList, false, prefs.getBoolean("hide_category", false),prefs.getBoolean("show_url",false));
        recyclerView.setAdapter(adapter);

        if (isListView){
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }else{
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }

        TextView filterText = findViewById(R.id.filter_text);
        // The count precedes the localized filter_text string, so three kept links give "3 "
        // followed by that text.
        filterText.setText(newLinkList.size() + " " + getString(R.string.filter_text));

        RelativeLayout emptyLayout = findViewById(R.id.empty_layout);

        int size = newLinkList.size();

        if (size>0){
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Ads load only when eligible and adsEnable equals 1, its default when unset; otherwise
        // the card is hidden with GONE.
        if (adEligibility.isEligible(this) && prefs.getInt("adsEnable",1)==1) {
            loadBannerAd();
        } else {
            bannerAdCard.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);

        MenuItem item = menu.findItem(R.id.action_layout);
        // The icon shows the layout a tap would switch to: the grid icon while in list view, the
        // list icon while in grid.
        item.setIcon(isListView ? R.drawable.ic_grid_icon : R.drawable.ic_list_icon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_layout) {
            // The layout manager is chosen from the old value before isListView flips, so this
            // test reads the layout currently on screen.
            if (isListView) {
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            }else {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
            adapter.refresh();
            isListView = !isListView;
            // Persisted with apply so the choice carries into the next launch;
            // invalidateOptionsMenu then reruns onCreateOptionsMenu to swap the icon.
            prefs.edit().putBoolean("isListView", isListView).apply(); // sauvegarde de l'état
            invalidateOptionsMenu();
        }
        // Every item, the toggle included, still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
