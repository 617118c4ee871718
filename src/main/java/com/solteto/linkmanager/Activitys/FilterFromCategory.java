/*
 * Shows the subset of a passed-in link list whose category or sub-category matches the category
 * name sent with the intent, in a list or a two-column staggered grid. onCreate takes
 * link_category and link_list from the intent, builds the filtered list, and hands it to a
 * LinkAdapter. It then shows the match count and toggles an empty-state layout. A banner loads
 * only when eligibility and the adsEnable preference allow it. The menu toggle swaps layouts,
 * stores the choice under isListView in default SharedPreferences, and refreshes the icon.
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

public class FilterFromCategory extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinkAdapter adapter;
    /**
     * Tracks the current layout, true for the list and false for the grid, and is kept in step
     * with the stored preference.
     */
    private boolean isListView;
    private SharedPreferences prefs;
    private AdManager bannerAdLoader;
    NativeAdLayout bannerAdContainer;
    CardView bannerAdCard;

    AdEligibility adEligibility;
    /**
     * Unconditional load; the eligibility and adsEnable checks happen at its single call site in
     * onCreate.
     */
    private void loadBannerAd() {
        bannerAdLoader.loadNativeBanner(this,
                bannerAdContainer, bannerAdCard, getResources().getString(R.string.banner_home_footer));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        if(prefs == null){
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        // A missing preference means false, so the grid is the starting layout.
        isListView = prefs.getBoolean("isListView", false);

        // Remains null without a link_category extra, in which case no item can match and the
        // empty layout shows.
        String category = null;
        if (this.getIntent().hasExtra("link_category")){
            category = getIntent().getStringExtra("link_category");
            this.setTitle(category);
        }

        ArrayList<LinkItem> linkList = new ArrayList<>();
        // The extra is cast without a type check and must be an ArrayList of LinkItem; when
        // absent, the empty list above is kept.
        if (this.getIntent().hasExtra("link_list")) {
            linkList = (ArrayList<LinkItem>) this.getIntent().getSerializableExtra("link_list");
        }

        recyclerView = findViewById(R.id.recyclerview);
        // The ad fields are bound here, after the extras are read but before the eligibility test
        // at the end needs them.
        bannerAdContainer = findViewById(R.id.native_banner_ad_container);
        bannerAdCard = findViewById(R.id.banner_native_card);
        bannerAdLoader = new AdManager();
        adEligibility = new AdEligibility();
        ArrayList<LinkItem> newLinkList = new ArrayList<>();
        for (LinkItem tmp:linkList) {

            // Keeps an item if its category or its sub-category equals category exactly; null
            // fields are never compared. With category News, an item whose sub-category is News
            // passes even if its category is Sport.
            if ((tmp.getCategory() != null && tmp.getCategory().equals(category)) || (tmp.getSubCategory() != null && tmp.getSubCategory().equals(category)) ){

                newLinkList.add(tmp);

            }
        }

        // hide_category and show_url are both read with a default of false.
        adapter = new LinkAdapter(newLinkList, false, prefs.getBoolean("hide_category",false),prefs.getBoolean("show_url",false));
        recyclerView.setAdapter(adapter);

        if (isListView){
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }else{
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }

        TextView filterText = findViewById(R.id.filter_text);
        // Shown as the match count, a space, then the filter_text resource, for example "0 " plus
        // that text when nothing matched.
        filterText.setText(newLinkList.size() + " " + getString(R.string.filter_text));

        RelativeLayout emptyLayout = findViewById(R.id.empty_layout);

        int size = newLinkList.size();

        if (size>0){
            emptyLayout.setVisibility(View.GONE);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);

        }

        // Ads appear only when eligible and adsEnable is 1, which is also its default; otherwise
        // the banner card is set to GONE.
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
        // The icon reflects the target layout: the grid icon while the list is shown, the list
        // icon while the grid is shown.
        item.setIcon(isListView ? R.drawable.ic_grid_icon : R.drawable.ic_list_icon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_layout) {
            // The layout manager is swapped using the value before it flips, so this branch
            // describes the layout being left.
            if (isListView) {
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            }else {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
            adapter.refresh();
            isListView = !isListView;
            // Saved with apply for the next launch; invalidateOptionsMenu makes
            // onCreateOptionsMenu run again so the icon matches the new state.
            prefs.edit().putBoolean("isListView", isListView).apply(); // sauvegarde de l'état
            invalidateOptionsMenu();
        }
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
