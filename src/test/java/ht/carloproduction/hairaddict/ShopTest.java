/*
 * Robolectric tests of the shop screen: before each test, a user is signed in and twelve products
 * are stored through Feed.Insert. openShop starts MainActivity, clicks its "Boutique" button and
 * follows the intent to ShoppingActivity. One test checks the first page of ten products, the
 * price and stock labels, and that scrolling loads the remaining two. The other checks that search
 * matches every word of a product's name.
 */
package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.view.activity.MainActivity;
import ht.carloproduction.hairaddict.view.activity.ShoppingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fillShop() {
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        String[] names = {"Gel coco", "Gel aloe", "Crème coco", "Shampoing", "Peigne", "Brosse", "Bonnet", "Foulard", "Huile", "Masque", "Spray", "Lotion"};
        for (int i = 0; i < names.length; i++) {
            // 20 - i gives dates from 2020-01-20 for p0 down to 2020-01-09 for p11.
            Feed product = HomeTest.feed("p" + i, "boutiqueht", String.format("2020-01-%02d 10:00", 20 - i), "<p>" + names[i] + "</p>");
            product.setName(names[i]);
            // Prices run from 12.5 for "Gel coco" up to 23.5.
            product.setUnitPrice(12.5 + i);
            // Only "Gel aloe" has no stock, which is why the test expects the label "13.5 HTG(Non
            // disponible)".
            product.setQty(i == 1 ? 0 : 5);
            Feed.Insert(app, product);
        }
    }

    /** Opens the shop from the home screen's "Boutique" button. */
    private static ShoppingActivity openShop() throws Exception {
        MainActivity main = (MainActivity) Phone.start(MainActivity.class);
        // The button is found among the siblings of bt_panier, and each sibling is cast to Button,
        // so any other kind of view there would throw ClassCastException.
        ViewGroup shopButtons = (ViewGroup) main.findViewById(R.id.bt_panier).getParent();
        for (int i = 0; i < shopButtons.getChildCount(); i++) {
            if (((Button) shopButtons.getChildAt(i)).getText().equals("Boutique")) shopButtons.getChildAt(i).performClick();
        }
        // The click only records the started intent; follow then starts the shop screen from it.
        Activity shop = Phone.follow(main);
        assertTrue(shop instanceof ShoppingActivity);
        return (ShoppingActivity) shop;
    }

    @Test
    public void shopListsProductsWithPriceAndStockAndLoadsTheNextPageOnScroll() throws Exception {
        ShoppingActivity shop = openShop();
        RecyclerView list = shop.findViewById(R.id.rvFeed);
        // Ten of the twelve products make the first page.
        assertEquals(10, list.getAdapter().getItemCount());
        List<String> texts = Phone.texts(shop);
        assertEquals("Gel coco", texts.get(0));
        assertTrue(texts.toString(), texts.contains("12.5 HTG") && texts.contains("13.5 HTG(Non disponible)"));

        // Scrolling to the last loaded position, index 9, is what the test expects to load the
        // next page; idle lets that load run.
        list.scrollToPosition(9);
        Phone.idle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsProductsByEveryWordOfTheirName() throws Exception {
        ShoppingActivity shop = openShop();
        SearchView search = shop.findViewById(R.id.search);
        RecyclerView list = shop.findViewById(R.id.rvFeed);
        assertEquals(View.VISIBLE, search.getVisibility());

        // Both words must match in any order: "Crème coco" lacks "gel" and "Gel aloe" lacks
        // "coco", so only "Gel coco" is left.
        search.setQuery("coco gel", false);
        Phone.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Phone.texts(shop).contains("Gel coco"));

        // The assertions expect the unfiltered first page back: ten items, without "Lotion", the
        // twelfth product.
        search.setQuery("ge ", false);
        Phone.idle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(Phone.texts(shop).contains("Lotion"));
    }
}
