/*
 * Robolectric tests for the cart screen, checkout, the order list and order cancelling. A static
 * block routes every https connection through the in-process `Server` class. `Server` answers 200
 * with an empty JSON object and puts the URL and body of each request into `sent`, so the tests
 * can check the seller notification without a network. Each test fills the local cart through
 * `CartItem.Insert` and the remote data through `Phone` helpers. It then clicks through the
 * activities and checks views, toasts, the written orders and the captured requests.
 */
package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;

import ht.carloproduction.hairaddict.model.CartItem;
import ht.carloproduction.hairaddict.util.Util;
import ht.carloproduction.hairaddict.view.activity.CartItemList;
import ht.carloproduction.hairaddict.view.activity.MainActivity;
import ht.carloproduction.hairaddict.view.activity.OrdersActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /** The bodies of the HTTPS requests that the app sends, in place of the messaging server. */
    private static final BlockingQueue<String> sent = new LinkedBlockingQueue<>();

    static {
        // `URL.setURLStreamHandlerFactory` throws an `Error` when a factory is already set in this
        // JVM. Catching it keeps the static initializer from failing, which would make the whole
        // class fail to load.
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    // Returning null for any other protocol makes `URL` fall back to its built-in
                    // handler, so only https traffic is captured.
                    return !"https".equals(protocol) ? null : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) {
                            return new Server(url);
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // Another sandbox of this run set it.
        }
    }

    /**
     * Stands in for the remote server. Nothing touches a socket: writes go to `body` and the reply
     * is produced locally.
     */
    private static class Server extends HttpURLConnection {
        /**
         * Collects everything the client writes as the request body. Each connection owns its own
         * buffer.
         */
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Server(URL url) {
            super(url);
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public int getResponseCode() {
            // `responseCode` starts at -1 in `HttpURLConnection`. Setting it on the first call
            // means a client that asks twice records the request only once. For example, two calls
            // give one entry in `sent` and return 200 both times.
            if (responseCode == -1) {
                responseCode = 200;
                // Each entry has the form "url body". Tests split it at the first space, which
                // works because the URL holds no space.
                sent.add(url + " " + body);
            }
            return responseCode;
        }

        @Override
        public InputStream getInputStream() {
            // Every reply body is the same empty JSON object, whatever was sent.
            return new ByteArrayInputStream("{}".getBytes());
        }

        /**
         * Left empty because there is no real connection to open. The same holds for `disconnect`.
         */
        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a cart line straight into the local store, so an activity started afterwards finds
     * it.
     */
    private void addToCart(String id, String name, int qty, double unitPrice) {
        CartItem item = new CartItem();
        item.setId(id);
        item.setName(name);
        item.setQty(qty);
        item.setUnitPrice(unitPrice);
        CartItem.Insert(app, item);
    }

    @Test
    public void cartListsItsItemsOrSaysItIsEmpty() throws Exception {
        // With nothing stored, the cart shows its empty panel and hides the checkout button.
        Activity empty = Phone.start(CartItemList.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_cartempty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.bt_checkout).getVisibility());

        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        addToCart("p1", "Gel coco", 2, 12.5);
        addToCart("p2", "Peigne", 1, 15);
        MainActivity main = (MainActivity) Phone.start(MainActivity.class);
        main.findViewById(R.id.bt_panier).performClick();
        // The click on the cart button starts `CartItemList`; `Phone.follow` returns the activity
        // that `main` started.
        Activity cart = Phone.follow(main);
        assertTrue(cart instanceof CartItemList);
        assertEquals(2, ((RecyclerView) cart.findViewById(R.id.rvFeed)).getAdapter().getItemCount());
        // Checks the line total for the first item: 2 × 12.5 = 25.0. The message lists every text
        // on screen if the check fails.
        assertTrue(Phone.texts(cart).toString(), Phone.texts(cart).contains("2 x 12.5 HTG = 25.0 HTG"));
        assertEquals(View.GONE, cart.findViewById(R.id.ll_cartempty).getVisibility());
    }

    @Test
    public void checkoutWritesTheOrderNotifiesTheSellerAndEmptiesTheCart() throws Exception {
        Activity empty = Phone.start(CartItemList.class);
        // Checkout on an empty cart must only toast and not open the customer dialog.
        empty.findViewById(R.id.bt_checkout).performClick();
        assertEquals("Aucun produit dans le panier", ShadowToast.getTextOfLatestToast());

        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        addToCart("p1", "Gel coco", 2, 12.5);
        addToCart("p2", "Peigne", 1, 15);
        // Grants the location permission and sets a last known GPS fix. This is the source of the
        // 18.54 / -72.33 coordinates that are later expected in the written order.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.54);
        here.setLongitude(-72.33);
        here.setAccuracy(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity cart = Phone.start(CartItemList.class);
        cart.findViewById(R.id.bt_checkout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name field is prefilled with the signed-in user's display name.
        assertEquals("Marie Jean", ((EditText) dialog.findViewById(R.id.tv_nom)).getText().toString());
        ((EditText) dialog.findViewById(R.id.tv_phonenumber)).setText("3712");
        ((EditText) dialog.findViewById(R.id.tv_address)).setText("12 rue Capois");
        // A four-digit phone number is refused with a toast, and the dialog stays open for a
        // corrected value.
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("Verifiez vos informations.", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.tv_phonenumber)).setText("509 3712 0000");
        dialog.findViewById(R.id.btnDone).performClick();
        // Runs the work that the accepted dialog queued before the stored order is read.
        Phone.idle();

        Map<String, Object> orders = Phone.read("orders");
        assertEquals(1, orders.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> order = (Map<String, Object>) orders.values().iterator().next();
        assertEquals("Marie Jean", order.get("client"));
        assertEquals("marie.jean@gmail.com", order.get("email"));
        assertEquals("12 rue Capois", order.get("address"));
        // The amount is the sum of the line totals: 2 × 12.5 + 1 × 15 = 40.0.
        assertEquals(40.0, order.get("amount"));
        assertEquals("active", order.get("status"));
        assertEquals(18.54, order.get("latitude"));
        assertEquals(-72.33, order.get("longitude"));
        assertTrue(order.get("order_time") instanceof Long);
        assertEquals(2, ((Map<?, ?>) order.get("products")).size());
        // Each product is stored as a map of name, id, unit price and quantity, keyed by an id the
        // test doesn't depend on.
        assertTrue(((Map<?, ?>) order.get("products")).containsValue(Phone.map("name", "Peigne", "id", "p2", "unitPrice", 15.0, "qty", 1)));

        // Waits up to ten seconds, because the notification request is sent off the test thread
        // and reaches `sent` only when `Server` answers.
        String request = sent.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("https://fcm.googleapis.com/fcm/send "));
        // The part after the first space is the JSON message body.
        JSONObject message = new JSONObject(request.substring(request.indexOf(' ') + 1));
        assertEquals("/topics/admin", message.getString("to"));
        assertEquals("Nouvelle commande", message.getJSONObject("notification").getString("title"));
        assertTrue(message.getJSONObject("notification").getString("body").startsWith("Client : Marie Jean Tel : 509 3712 0000"));

        // After checkout the local cart is empty, and the cart screen has moved on to the order
        // list.
        assertTrue(CartItem.selectAll(app).isEmpty());
        assertTrue(Phone.follow(cart) instanceof OrdersActivity);
    }

    /**
     * Counts live Volley `NetworkDispatcher` threads in the whole JVM, including those left by
     * earlier tests. That is why the test below compares against a count taken before it starts.
     */
    private static int dispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) count += thread instanceof NetworkDispatcher ? 1 : 0;
        return count;
    }

    @Test
    public void messagesShareOneRequestQueue() throws Exception {
        int before = dispatchers();
        // Three sends in a row. If each send built its own request queue, new dispatcher threads
        // would pile up.
        for (int i = 0; i < 3; i++) Util.SendMessage(app, "admin", "Nouvelle commande", "Nouvelle commande", "Client " + i);
        for (int i = 0; i < 3; i++) {
            // The queue sends one message to a URL at a time, the next once the main thread has the reply.
            String request = null;
            // Gives each message up to 100 rounds of running the main looper and polling for 100
            // ms, about ten seconds.
            for (int wait = 0; request == null && wait < 100; wait++) {
                Phone.idle();
                request = sent.poll(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull(request);
        }
        // A Volley `RequestQueue` starts four dispatcher threads by default. At most four new
        // threads therefore means all three messages went through one queue; three separate queues
        // would add twelve.
        assertTrue(dispatchers() - before <= 4);
    }

    /**
     * Builds a remote order with one product line of 2 × 12.5. This matches the 25.0 amount, so
     * the row's subtotal and total agree.
     */
    private static Map<String, Object> order(String email, long time, String status) {
        return Phone.map("email", email, "order_time", time, "status", status, "amount", 25.0, "totalDiscount", 0,
                "messageFromSeller", "Votre requête est prise en compte",
                "products", Phone.map("k1", Phone.map("id", "p1", "name", "Gel coco", "qty", 2, "unitPrice", 12.5)));
    }

    /**
     * Returns the laid-out row view for a position. The view holder is found only after the list
     * has bound that row.
     */
    private static View row(Activity orders, int position) {
        return ((RecyclerView) orders.findViewById(R.id.rvOrders)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the HTML that the row last loaded into its `WebView` through `loadDataWithBaseURL`.
     */
    private static String page(Activity orders, int position) {
        return shadowOf((WebView) row(orders, position).findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void ordersListsTheUsersOrdersNewestFirst() throws Exception {
        Phone.start(OrdersActivity.class);
        // Without a signed-in user the order list only asks the user to sign in.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Vous devez vous connecter"));
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        Activity none = Phone.start(OrdersActivity.class);
        // A signed-in user with no orders sees the empty panel.
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_noorders).getVisibility());

        // Of these four orders only o1 and o2 should be listed: o3 is deleted and o4 belongs to
        // another email. o2 is newer (2000 > 1000), so it takes position 0.
        Phone.put("orders", "o1", order("marie.jean@gmail.com", 1000, "active"));
        Phone.put("orders", "o2", order("marie.jean@gmail.com", 2000, "inactive"));
        Phone.put("orders", "o3", order("marie.jean@gmail.com", 3000, "deleted"));
        Phone.put("orders", "o4", order("paul@gmail.com", 4000, "active"));
        Activity orders = Phone.start(OrdersActivity.class);
        assertEquals(2, ((RecyclerView) orders.findViewById(R.id.rvOrders)).getAdapter().getItemCount());
        String newest = page(orders, 0);
        // The row's HTML must carry the order id, a product line of name, price, quantity and
        // subtotal, the 25.0 total header, the seller message and the date formatted by
        // `Util.createDate`.
        assertTrue(newest, newest.contains("Order# : o2") && newest.contains("<td>Gel coco</td><td>12.5</td><td>2</td><td>25.0</td>")
                && newest.contains("<th>25.0</th>") && newest.contains("Votre requête est prise en compte") && newest.contains(Util.createDate(2000)));
        assertTrue(page(orders, 1).contains("Order# : o1"));

        Phone.close(none);
        Phone.close(orders);
        // Once both activities are closed, `Phone.listening` must report no remaining listener on
        // "orders".
        assertEquals(0, Phone.listening("orders"));
    }

    @Test
    public void cancellingAndReactivatingAnOrderChangeItsStatusAndMessage() throws Exception {
        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        Phone.put("orders", "o1", order("marie.jean@gmail.com", 1000, "active"));
        Activity orders = Phone.start(OrdersActivity.class);
        // An active order hides the activate button.
        assertEquals(View.GONE, row(orders, 0).findViewById(R.id.bt_activateorder).getVisibility());
        // The seller cancels and reactivates it while the list is open: the row is bound again.
        Phone.put("orders", "o1", order("marie.jean@gmail.com", 1000, "inactive"));
        Phone.idle();
        // After the remote switch to inactive, the already shown row is bound again and hides its
        // cancel button.
        assertEquals(View.GONE, row(orders, 0).findViewById(R.id.bt_cancelorder).getVisibility());
        Phone.put("orders", "o1", order("marie.jean@gmail.com", 1000, "active"));
        Phone.idle();
        View row = row(orders, 0);
        assertEquals(View.GONE, row.findViewById(R.id.bt_activateorder).getVisibility());
        // Cancelling from the row writes the inactive status and a red seller message back to the
        // order.
        row.findViewById(R.id.bt_cancelorder).performClick();
        Phone.idle();
        assertEquals("inactive", Phone.read("orders/o1").get("status"));
        assertEquals("<i style='color:red'>Vous avez annulé cette commande</i>", Phone.read("orders/o1").get("messageFromSeller"));

        // The cancel click starts a new order activity; the next steps use the row of the activity
        // returned by `Phone.follow`.
        orders = Phone.follow(orders);
        row(orders, 0).findViewById(R.id.bt_activateorder).performClick();
        Phone.idle();
        assertEquals("active", Phone.read("orders/o1").get("status"));
        // Reactivation writes back the active status and the default seller message.
        assertEquals("Votre requete est prise en compte", Phone.read("orders/o1").get("messageFromSeller"));
    }
}
