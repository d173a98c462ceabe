/*
 * Robolectric tests for the home screen of `MainActivity` and its other tabs. Starting the
 * activity syncs remote "categories", "feeds" and "settings" into the local store, including
 * images stored under the temporary folder. The tests also cover the category grid, favourites,
 * search and the info links. Before each test the same user is signed in, and after it
 * `Phone.endProcess` runs. The static helpers `feed` and `storeCategory` build local records and
 * are shared with other tests in the package.
 */
package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;

import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.CartItem;
import ht.carloproduction.hairaddict.model.Category;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.model.HairAddictSetting;
import ht.carloproduction.hairaddict.view.activity.MainActivity;
import ht.carloproduction.hairaddict.view.activity.ShoppingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Gives each test an empty folder. `Phone.storeImage` puts category images there for the sync
     * to fetch.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
    }

    @After
    public void endProcess() throws Exception {
        Phone.endProcess();
    }

    /**
     * Builds an unsaved feed named "Article " plus its id, with the same creation and modification
     * time. The caller must insert it.
     */
    static Feed feed(String id, String category, String createdOn, String text) {
        Feed feed = new Feed();
        feed.setId(id);
        feed.setCategory(category);
        feed.setName("Article " + id);
        feed.setText(text);
        feed.setCreated_on(createdOn);
        feed.setModified_on(createdOn);
        return feed;
    }

    /**
     * Stores a category without an image, modified at a fixed time.
     */
    static void storeCategory(String id, String name) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        category.setModified_on("2020-01-01 10:00");
        Category.Insert(RuntimeEnvironment.getApplication(), category);
    }

    private static MainActivity tab(int item) throws Exception {
        MainActivity main = (MainActivity) Phone.start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        Phone.idle();
        return main;
    }

    /**
     * Lists the names of the locally stored categories, in the order `Category.SelectAll` returns
     * them.
     */
    private static List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        for (Category category : Category.SelectAll(RuntimeEnvironment.getApplication())) names.add(category.getName());
        return names;
    }

    @Test
    public void categorySyncStoresImagesThenFeedsAndSettings() throws Exception {
        // Stores the user's country code "HT". Categories whose status is "*ht*" are then expected
        // to be kept, and "*fr*" ones dropped.
        HairAddictSetting country = new HairAddictSetting();
        country.setCategory("user_info");
        country.setContentDescription("HT");
        HairAddictSetting.Insert(app, country);
        HairAddictSetting morning = new HairAddictSetting();
        morning.setCategory("notification_morning");
        HairAddictSetting.Insert(app, morning);
        // Keeps the stored bytes so they can be compared with the images saved for the category
        // and the feed.
        byte[] image = Phone.storeImage(storage.getRoot(), "images/soins.png");
        Phone.put("categories", "soins", Phone.map("name", "Soins", "imageUrl", "soins.png", "modified_on", "2020-01-02 10:00", "status", "active"));
        Phone.put("categories", "tresses", Phone.map("name", "Tresses", "imageUrl", "soins.png", "modified_on", "2020-01-02 10:00", "status", "*ht*"));
        Phone.put("categories", "lissage", Phone.map("name", "Lissage", "imageUrl", "soins.png", "modified_on", "2020-01-01 10:00", "status", "*fr*"));
        Phone.put("categories", "vieux", Phone.map("name", "Vieux", "imageUrl", "soins.png", "modified_on", "2020-01-01 10:00", "status", "inactive"));
        // f2 is deleted remotely and is also in the local cart. The sync must drop both the feed
        // and its cart line.
        Phone.put("feeds", "f2", Phone.map("name", "Retiré", "category", "soins", "modified_on", "2020-01-03 08:00", "status", "deleted"));
        Phone.put("feeds", "f1", Phone.map("name", "Huile", "category", "soins", "imageUrl", "soins.png", "text", "<p>Huile</p>",
                "created_on", "2020-01-03 09:00", "modified_on", "2020-01-03 09:00", "status", "active", "qty", 3, "unitPrice", 12.5));
        CartItem inCart = new CartItem();
        inCart.setId("f2");
        inCart.setQty(1);
        CartItem.Insert(app, inCart);
        // The remote morning setting must replace the title of the empty local one.
        Phone.put("settings", "notification_morning", Phone.map("contentTitle", "Rappel du matin", "contentDescription", "Un verre d'eau",
                "modified_on", "2020-01-04 08:00", "status", "active"));

        MainActivity main = (MainActivity) Phone.start(MainActivity.class);

        // Only the active category and the one tagged with the user's country remain; inactive and
        // "*fr*" ones are dropped.
        assertEquals("[Soins, Tresses]", categoryNames().toString());
        assertArrayEquals(image, Category.Select(app, "soins").getImage());
        Feed huile = Feed.SelectById(app, "f1");
        assertEquals("Huile", huile.getName());
        assertArrayEquals(image, huile.getImage());
        assertNull(Feed.SelectById(app, "f2"));
        assertEquals(0, CartItem.Count(app, "id", "f2"));
        assertEquals("Rappel du matin", HairAddictSetting.SelectByCategory(app, "notification_morning").getContentTitle());
        List<String> texts = Phone.texts(main);
        // The Soins card counts one article, and that article is new.
        assertTrue(texts.toString(), texts.contains("Soins") && texts.contains("1 articles (1 nouveaux)") && texts.contains("Tresses"));
        // `MaxUpdate` for "soins" must ignore this later feed from another category. It returns
        // the latest soins modification with seconds added.
        Feed.Insert(app, feed("later", "autre", "2020-02-01 10:00", "texte"));
        assertEquals("2020-01-03 09:00:00", Feed.MaxUpdate(app, "soins"));
    }

    /**
     * The latest category is either inactive or points to a missing image. Feeds must still be
     * loaded in both cases.
     */
    private void firstSyncWithLastCategory(String status, String imageUrl) throws Exception {
        Phone.storeImage(storage.getRoot(), "images/soins.png");
        Phone.put("categories", "soins", Phone.map("name", "Soins", "imageUrl", "soins.png", "modified_on", "2020-01-02 10:00", "status", "active"));
        Phone.put("categories", "vieux", Phone.map("name", "Vieux", "imageUrl", imageUrl, "modified_on", "2020-01-03 10:00", "status", status));
        Phone.put("feeds", "f1", Phone.map("name", "Huile", "category", "soins", "modified_on", "2020-01-03 09:00", "status", "active"));
        Phone.start(MainActivity.class);
        assertEquals("Huile", Feed.SelectById(app, "f1").getName());
    }

    @Test
    public void firstSyncLoadsFeedsWhenTheLastCategoryIsNotShown() throws Exception {
        firstSyncWithLastCategory("inactive", "soins.png");
    }

    @Test
    public void firstSyncLoadsFeedsWhenTheLastCategoryImageFails() throws Exception {
        firstSyncWithLastCategory("active", "absente.png");
    }

    @Test
    public void storedCategoriesShowAtOnceAndDeletedOnesGo() throws Exception {
        storeCategory("tresses", "Tresses");
        storeCategory("vieux", "Vieux");
        Phone.put("categories", "vieux", Phone.map("name", "Vieux", "modified_on", "2020-02-01 10:00", "status", "deleted"));

        // `setup()` runs the activity's lifecycle without running queued work, so the grid first
        // shows both stored categories.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Once the queued sync runs, the remotely deleted "vieux" category is removed from the
        // store.
        Phone.idle();
        assertEquals("[Tresses]", categoryNames().toString());
    }

    @Test
    public void cardOpensItsCategoryAndMarksItsFeedsSeen() throws Exception {
        storeCategory("soins", "Soins");
        Feed.Insert(app, feed("a", "soins", "2020-01-01 10:00", "Avocat"));
        Feed.Insert(app, feed("b", "soins", "2020-01-02 10:00", "Banane"));
        Feed.Insert(app, feed("c", "autre", "2020-01-03 10:00", "Citron"));
        MainActivity main = (MainActivity) Phone.start(MainActivity.class);

        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Clicking the first card sets `Data.currentCategory` and marks the category's feeds as
        // seen, so `CountNew` drops to 0.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("soins", Data.currentCategory);
        assertEquals(0, Feed.CountNew(app, "category", "soins"));
        Activity list = Phone.follow(main);
        assertTrue(list instanceof ShoppingActivity);
        List<String> texts = Phone.texts(list);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rvFeed)).getAdapter().getItemCount());
        // The category screen lists only its two feeds, with b (newer) before a, and shows the
        // category name.
        assertTrue(texts.toString(), texts.indexOf("Article b") < texts.indexOf("Article a") && texts.contains("Soins"));
    }

    @Test
    public void favouritesTabListsFavouritesNewestFirstByPages() throws Exception {
        // Twelve favourite feeds, dated from the 1st to the 12th of the month. The later "other"
        // feed isn't a favourite and must not appear.
        for (int i = 1; i <= 12; i++) {
            Feed favourite = feed("fav" + i, "soins", String.format("2020-01-%02d 10:00", i), "texte");
            favourite.setFavorite(true);
            Feed.Insert(app, favourite);
        }
        Feed.Insert(app, feed("other", "soins", "2020-02-01 10:00", "texte"));
        MainActivity main = tab(R.id.navigation_favorite);

        RecyclerView list = main.findViewById(R.id.rvFeed);
        assertEquals(12, list.getAdapter().getItemCount());
        List<String> texts = Phone.texts(main);
        // fav12 must be shown and placed above fav11.
        assertTrue(texts.toString(), texts.indexOf("Article fav12") >= 0 && texts.indexOf("Article fav12") < texts.indexOf("Article fav11"));
    }

    @Test
    public void emptyFavouritesSayNothingIsThere() throws Exception {
        tab(R.id.navigation_favorite);
        // An empty favourites tab shows a toast instead of a list.
        assertEquals("Aucun élément", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchTabFindsFeedsHoldingEveryWord() throws Exception {
        Feed.Insert(app, feed("a", "soins", "2020-01-01 10:00", "Huile de coco pour cheveux secs"));
        Feed.Insert(app, feed("b", "soins", "2020-01-02 10:00", "Masque au coco"));
        Feed.Insert(app, feed("c", "soins", "2020-01-03 10:00", "Huile d'argan"));
        MainActivity main = tab(R.id.navigation_search);
        SearchView search = main.findViewById(R.id.search);
        RecyclerView list = main.findViewById(R.id.rvFeed);

        // Both words must be present: only feed a holds both "huile" and "coco".
        search.setQuery("huile coco", false);
        Phone.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Phone.texts(main).contains("Article a"));

        // A two-letter query finds nothing, even though "coco" contains it.
        search.setQuery("co", false);
        Phone.idle();
        assertEquals(0, list.getAdapter().getItemCount());

        // Submitting a query with no match shows a "no results" toast.
        search.setQuery("brushing", true);
        Phone.idle();
        assertEquals("Pas de résultats", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoButtonsOpenTheirPages() throws Exception {
        MainActivity main = tab(R.id.navigation_info);
        LinearLayout info = main.findViewById(R.id.ll_info);
        List<String> pages = new ArrayList<>();
        // Each child of the info layout must start a view intent. The hosts are collected in
        // layout order.
        for (int i = 0; i < info.getChildCount(); i++) {
            info.getChildAt(i).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            pages.add(opened.getData().getHost());
        }
        assertEquals("[site.example, site.example, play.google.com, mobile.facebook.com, www.instagram.com]", pages.toString());
        assertEquals(View.VISIBLE, info.getVisibility());
    }
}
