/*
 * Builds a RecyclerView over feedList with an adapter chosen once by category, then loads the
 * first page. Later pages are requested by the scroll listener. In the shop, each search query
 * empties the list and reloads it from offset 0. addDataToList is the only loader: it uses the
 * list's current size as the offset and sets morePages, which the scroll listener reads and clears
 * so that only one page loads at a time.
 */
package ht.carloproduction.hairaddict.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.view.adapter.FeedAdapter;
import ht.carloproduction.hairaddict.view.adapter.ProductAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the feeds of Data.currentCategory, newest first, a page at a time. The shop
 * ("boutiqueht") shows product rows and a search box over the product names.
 */
public class ShoppingActivity extends AppCompatActivity {
    /**
     * Page size. A page shorter than this means the end of the results was reached.
     */
    final int LIMIT = 10;
    private RecyclerView rvFeed;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter feedAdapter;
    /**
     * The adapter renders from this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<Feed> feedList;
    private String searchCriteria = "";
    /**
     * Starts false and is set only by addDataToList, so scrolling before the first page has loaded
     * does nothing.
     */
    private boolean morePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);

        feedList = new ArrayList<>();
        // Data.currentCategory must be set, and non-null, before this screen starts.
        boolean shop = Data.currentCategory.equals("boutiqueht");
        feedAdapter = shop ? new ProductAdapter(this, feedList) : new FeedAdapter(this, feedList);
        layoutManager = new LinearLayoutManager(this);
        rvFeed = findViewById(R.id.rvFeed);
        rvFeed.setLayoutManager(layoutManager);
        rvFeed.setAdapter(feedAdapter);

        SearchView searchView = findViewById(R.id.search);
        if (shop) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting runs the same reload as typing.
                    return onQueryTextChange(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    searchCriteria = newText;
                    // Clearing before loading resets the offset to 0, so each new query starts
                    // from its first page.
                    feedList.clear();
                    addDataToList();
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }
            });
        } else {
            searchView.setVisibility(View.GONE);
        }

        // The next page loads once the last row shows, while the last page was full.
        rvFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (morePages && layoutManager.findLastVisibleItemPosition() >= feedList.size() - 1) {
                    // Cleared at once so that scroll events arriving before the page loads don't
                    // queue a second load.
                    morePages = false;
                    // Posting runs the load after the current scroll callback, since RecyclerView
                    // does not allow adapter changes while it is computing a scroll or layout.
                    rvFeed.post(new Runnable() {
                        @Override
                        public void run() {
                            addDataToList();
                        }
                    });
                }
            }
        });

        addDataToList();
    }

    /**
     * Appends the next page: the products named by every word of a search of three or more
     * non-space characters, else the category's feeds.
     */
    private void addDataToList() {
        int index = feedList.size();
        List<Feed> page;
        // Spaces are dropped only for this length test. "a b" counts 2 and falls back to the
        // category, while "gel coco" counts 7 and is split into the words "gel" and "coco".
        if (searchCriteria.replace(" ", "").length() > 2) {
            page = Feed.SelectProduitByCriteriaAt(this, searchCriteria.split(" "), index, LIMIT);
        } else {
            page = Feed.SelectByCategoryAt(this, Data.currentCategory, index, LIMIT);
        }
        // A full page of 10 means more may follow. For example, 23 rows load as 10, 10 and 3, and
        // the 3 stops paging. An exact multiple such as 20 costs one last, empty query.
        morePages = page.size() == LIMIT;
        feedList.addAll(page);
        feedAdapter.notifyDataSetChanged();
    }
}
