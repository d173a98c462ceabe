/*
 * Runs the article and product screens under Robolectric against a local database seeded with one
 * article and one product. Each screen is opened by setting Data.currentCategory and
 * Data.currentFeed and then starting it. Remote data, sign-in state and image files are staged
 * through Phone before a screen opens, and Phone.idle lets pending callbacks run before the
 * checks. Each test then clicks through the views and checks what the screen shows, what ends up
 * in the local database or in the remote data, and which remote listeners stay attached.
 */
package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.CartItem;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.view.activity.FeedActivity;
import ht.carloproduction.hairaddict.view.activity.MainActivity;
import ht.carloproduction.hairaddict.view.activity.ProductActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article (FeedActivity) and product (ProductActivity) screens, opened as the adapters open them. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * Root for image files; the tests write images under images/, named after each feed's image
     * name.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test: resets the click counter and inserts article a in category soins and
     * product p in boutiqueht.
     */
    @Before
    public void storeArticleAndProduct() {
        // The interstitial counter is static, so without this reset a count left by one test would
        // carry into the next.
        Data.totalclic = 0;
        Feed article = HomeTest.feed("a", "soins", "2020-05-17 10:30", "<p>Huile de coco</p>");
        // a.png and p.png are the names the image tests write under images/, which is how each
        // screen finds its picture.
        article.setImageUrl("a.png");
        Feed.Insert(app, article);
        Feed product = HomeTest.feed("p", "boutiqueht", "2020-05-18 09:15", "<p>Gel coco</p>");
        product.setName("Gel coco");
        product.setImageUrl("p.png");
        Feed.Insert(app, product);
    }

    /**
     * Does what a list does before opening a feed: sets the category and current feed, then starts
     * ProductActivity for boutiqueht and FeedActivity for any other category.
     */
    private static Activity open(String category, String feedId) throws Exception {
        Data.currentCategory = category;
        Data.currentFeed = Feed.SelectById(RuntimeEnvironment.getApplication(), feedId);
        return Phone.start(category.equals("boutiqueht") ? ProductActivity.class : FeedActivity.class);
    }

    /**
     * Reads back which drawable resource a view's background was created from, so the star's state
     * can be checked by resource id.
     */
    private static int drawnFrom(ImageView view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void articleShowsItsDateTitleTextAndDownloadedImageAndKeepsTheStar() throws Exception {
        // The image file is stored before the screen opens so the screen can find it; the returned
        // bytes are compared later with what the article row holds.
        byte[] image = Phone.storeImage(storage.getRoot(), "images/a.png");
        Activity screen = open("soins", "a");

        // The stored date-time is expected back with the day first, then the month and the year.
        assertEquals("17/05/2020 10:30", ((TextView) screen.findViewById(R.id.tv_hour)).getText().toString());
        assertEquals("Article a", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("<p>Huile de coco</p>", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        ImageView picture = screen.findViewById(R.id.ivFeedCenter);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        // Opening the article copies the file's bytes into its database row.
        assertArrayEquals(image, Feed.SelectById(app, "a").getImage());

        ImageView star = screen.findViewById(R.id.add_to_favorite);
        // Two taps show the favorite flag toggling both on screen and in the database, ending
        // where it started.
        assertEquals(R.drawable.star_blank, drawnFrom(star));
        star.performClick();
        assertEquals(R.drawable.star, drawnFrom(star));
        assertTrue(Feed.SelectById(app, "a").isFavorite());
        star.performClick();
        assertEquals(R.drawable.star_blank, drawnFrom(star));
        assertTrue(!Feed.SelectById(app, "a").isFavorite());
    }

    @Test
    public void shareSendsTheImageAndTheText() throws Exception {
        Phone.storeImage(storage.getRoot(), "images/a.png");
        Activity screen = open("soins", "a");
        screen.findViewById(R.id.share).performClick();

        // Sharing goes through a chooser whose wrapped ACTION_SEND intent carries the image stream
        // and the text.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the article's plain text and ends with the app's package id. The
        // message argument prints the actual text if the check fails.
        assertTrue(text, text.startsWith("Huile de coco") && text.endsWith("details?id=ht.carloproduction.hairaddict"));
    }

    @Test
    public void signedInReaderSeesTheCommentsLiveAndPostsOne() throws Exception {
        // A signed-in user and one stored comment are staged before the screen opens.
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        Phone.put("feedcomments/a/comments", "c1", Phone.map("user_id", "ana@gmail.com", "user_name", "Ana", "comment", "Merci"));
        Activity screen = open("soins", "a");
        // The fab opens the comments panel; idle lets the remote listener deliver the stored
        // comment.
        screen.findViewById(R.id.fab).performClick();
        Phone.idle();

        TextView title = screen.findViewById(R.id.comments);
        // The heading's count covers the single seeded comment.
        assertEquals("Commentaires (1)", title.getText().toString());
        assertTrue(Phone.texts(screen).contains("Merci"));
        // The article's web view is hidden while the comments show.
        assertEquals(View.GONE, screen.findViewById(R.id.webView).getVisibility());

        EditText message = screen.findViewById(R.id.edittext_chatbox);
        message.setText("Super article");
        // Sending stores the comment remotely. The listener then raises the count to 2, and the
        // input box is cleared.
        screen.findViewById(R.id.button_chatbox_send).performClick();
        Phone.idle();
        assertEquals("Commentaires (2)", title.getText().toString());
        assertEquals("", message.getText().toString());
        boolean posted = false;
        // The new comment sits under a generated push key, so the stored values are scanned for a
        // map equal to the expected author and text.
        for (Object comment : Phone.read("feedcomments/a/comments").values()) {
            posted |= comment.equals(Phone.map("user_id", "marie.jean@gmail.com", "user_name", "Marie Jean", "comment", "Super article"));
        }
        assertTrue(posted);

        // Closing and reopening the panel must leave exactly one listener on the comments path,
        // not one per opening.
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab).performClick();
        Phone.idle();
        assertEquals(1, Phone.listening("feedcomments/a/comments"));
        // Closing the screen must remove every listener on the comments path and on its parent.
        Phone.close(screen);
        assertEquals(0, Phone.listening("feedcomments/a/comments") + Phone.listening("feedcomments"));
    }

    @Test
    public void undecodableDownloadedImageStaysHidden() throws Exception {
        // Makes BitmapFactory refuse data that is not a real image, so the bytes written below
        // fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Phone.storeImage(storage.getRoot(), "images/a.png");
        // The article's file is overwritten with plain text and copied as the product's file, so
        // both screens get undecodable bytes.
        Files.write(new File(storage.getRoot(), "images/a.png").toPath(), "pas une image".getBytes());
        Files.copy(new File(storage.getRoot(), "images/a.png").toPath(), new File(storage.getRoot(), "images/p.png").toPath());
        // Both screens must hide the image view rather than show a broken image.
        assertEquals(View.GONE, open("soins", "a").findViewById(R.id.ivFeedCenter).getVisibility());
        assertEquals(View.GONE, open("boutiqueht", "p").findViewById(R.id.ivFeedCenter).getVisibility());
    }

    @Test
    public void articleRemovedSinceTheListShowedItGoesBackHome() throws Exception {
        // The current feed is read before its row is deleted, as when a list still showed it.
        Data.currentCategory = "soins";
        Data.currentFeed = Feed.SelectById(app, "a");
        Feed.Delete(app, "id", "a");
        Activity screen = Phone.start(FeedActivity.class);
        // The screen finishes at once and starts MainActivity instead.
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutReaderGetsTheSignInPanelInsteadOfTheChatBox() throws Exception {
        Activity screen = open("soins", "a");
        screen.findViewById(R.id.fab).performClick();
        Phone.idle();
        // Signed out, the fab shows the Google sign-in panel and hides the chat box.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_google_auth).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_chat).getVisibility());

        screen.findViewById(R.id.sign_in_button).performClick();
        // Completing the sign-in swaps the two panels and records the user's display name in
        // Data.currentUserName.
        Phone.pick(screen, "marie.jean@gmail.com", "Marie Jean");
        assertEquals(View.GONE, screen.findViewById(R.id.ll_google_auth).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_chat).getVisibility());
        assertEquals("Marie Jean", Data.currentUserName);
    }

    @Test
    public void offlineCommentsShowOnlyTheNotice() throws Exception {
        // With no active network, the comments panel shows only the no-internet notice and leaves
        // the heading empty.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity screen = open("soins", "a");
        screen.findViewById(R.id.fab).performClick();
        Phone.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nointernet).getVisibility());
        assertEquals("", ((TextView) screen.findViewById(R.id.comments)).getText().toString());
    }

    @Test
    public void everyTwentyFifthArticleShowsAnInterstitial() throws Exception {
        // Starting at 24, the first open raises the counter to 25 with no ad. The next open finds
        // 25, shows the ad dialog and resets the counter to 0.
        Data.totalclic = 24;
        open("soins", "a");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(25, Data.totalclic);

        Activity screen = open("soins", "a");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        assertEquals(0, Data.totalclic);
        // The dialog's label is looked for among the screen's texts.
        assertTrue(Phone.texts(screen).contains("Publicité"));
    }

    /**
     * Writes product p to the remote feeds path with the given price and stock, then idles so that
     * any screen listening there gets the update.
     */
    private static void productWithPrice(Object unitPrice, int qty) {
        Phone.put("feeds", "p", Phone.map("name", "Gel coco", "text", "<p>Gel coco</p>", "category", "boutiqueht", "unitPrice", unitPrice, "qty", qty));
        Phone.idle();
    }

    @Test
    public void productShowsImagePriceAndStockAndAddsToTheCartWithItsChecks() throws Exception {
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        Phone.storeImage(storage.getRoot(), "images/p.png");
        // A price of 0 counts as unavailable: ordering gives the not-available toast even with 3
        // in stock.
        productWithPrice(0, 3);
        Activity screen = open("boutiqueht", "p");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivFeedCenter).getVisibility());
        Spinner quantity = screen.findViewById(R.id.et_qte);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_order).getVisibility());
        quantity.setSelection(1);
        screen.findViewById(R.id.bt_order).performClick();
        assertEquals("Produit non disponible", ShadowToast.getTextOfLatestToast());

        // Changing the price while the screen is open reloads the description with the price and
        // stock appended, and refills the quantity spinner.
        productWithPrice(12.5, 3);
        String page = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<p>Gel coco</p>") && page.contains("Prix unitaire : 12.5 HTG") && page.contains("Qté en stock : 3"));
        // A stock of 3 gives four spinner entries. Index 0 is refused with the quantity check, and
        // index 2 stores quantity 2 in the cart.
        assertEquals(4, quantity.getCount());
        quantity.setSelection(0);
        screen.findViewById(R.id.bt_order).performClick();
        assertEquals("Vérifiez la quantité", ShadowToast.getTextOfLatestToast());
        quantity.setSelection(2);
        screen.findViewById(R.id.bt_order).performClick();
        assertEquals("Produit ajouté au panier", ShadowToast.getTextOfLatestToast());
        CartItem item = CartItem.selectAll(app).get(0);
        assertEquals(2, item.getQty());
        assertEquals(12.5, item.getUnitPrice(), 0);
        // A successful add closes the product screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void productInTheCartIsRemovedAndTheFabAddsOne() throws Exception {
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        productWithPrice(12.5, 3);
        // Puts p in the local cart first, so the screen opens with its button in remove mode.
        CartItem item = new CartItem();
        item.setId("p");
        item.setQty(2);
        CartItem.Insert(app, item);
        Activity screen = open("boutiqueht", "p");
        assertEquals("Enlever du panier", ((TextView) screen.findViewById(R.id.bt_order)).getText().toString());
        screen.findViewById(R.id.bt_order).performClick();
        assertEquals("Produit enlevé du panier", ShadowToast.getTextOfLatestToast());
        // Removing deletes the cart row whose id is p.
        assertEquals(0, CartItem.Count(app, "id", "p"));
        Phone.close(screen);
        // The closed screen must have dropped its listener on feeds.
        assertEquals(0, Phone.listening("feeds"));

        // The fab on a freshly opened screen adds one unit of p to the cart.
        open("boutiqueht", "p").findViewById(R.id.fab).performClick();
        assertEquals(1, CartItem.selectAll(app).get(0).getQty());
    }

    @Test
    public void signedOutProductShowsTheSignInPanelUntilSignedIn() throws Exception {
        productWithPrice(12.5, 3);
        Activity screen = open("boutiqueht", "p");
        // Signed out, the sign-in panel replaces both the order controls and the fab.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_google_auth).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_order).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fab).getVisibility());

        screen.findViewById(R.id.sign_in_button).performClick();
        // After sign-in, the order controls show and the sign-in panel hides.
        Phone.pick(screen, "marie.jean@gmail.com", "Marie Jean");
        assertEquals(View.GONE, screen.findViewById(R.id.ll_google_auth).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_order).getVisibility());
    }
}
