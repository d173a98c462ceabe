/*
 * Shows the locally stored cart in a list, collects the customer's name, phone and address in a
 * dialog, and writes the order and its products under the Firebase Realtime Database "orders"
 * node. onCreate binds the RecyclerView to a list that addDataToList fills from
 * CartItem.selectAll, and it reads an initial GPS fix. The checkout button opens the dialog only
 * when the cart is non-empty and a user is signed in. submit(View) checks the fields and may
 * refine the location, then the private submit builds the order, clears the cart and opens
 * OrdersActivity. submit(View) reads the shared dialog field, so the checkout click must create
 * the dialog first.
 */
package ht.carloproduction.hairaddict.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.CartItem;
import ht.carloproduction.hairaddict.util.GPSTracker;
import ht.carloproduction.hairaddict.util.Util;
import ht.carloproduction.hairaddict.view.adapter.CartItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartItemList extends AppCompatActivity {

    RecyclerView rvCartItems;
    private List<CartItem> cartItemList;
    private CartItemAdapter cartItemAdapter;
    ProgressBar itemProgressBar;

    final int LIMIT = 20;

    private Dialog dialog;
    private Button bt_continue;
    private double longitude;
    private double latitude;
    private GPSTracker gpsTracker;
    /**
     * Smaller values count as a better fix in submit(View), and zero is treated as having no
     * usable fix yet.
     */
    private double accuracy;
    private AdView mAdView;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cart_list_activity);


        // The adapter keeps this same list instance, so addDataToList changes it in place rather
        // than replacing it.
        cartItemList = new ArrayList<>();
        rvCartItems = findViewById(R.id.rvFeed);
        itemProgressBar = findViewById(R.id.item_progress_bar);
        cartItemAdapter = new CartItemAdapter(this, cartItemList);
        bt_continue = findViewById(R.id.bt_checkout);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvCartItems.setLayoutManager(llm);
        rvCartItems.setAdapter(cartItemAdapter);

        addDataToList();

        // The first position is captured here and may be replaced by a more accurate one at submit
        // time.
        gpsTracker = new GPSTracker(this);
        longitude = gpsTracker.getLongitude();
        latitude = gpsTracker.getLatitude();
        accuracy = gpsTracker.getAccuracy();

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the cart fresh from storage rather than from cartItemList.
                if (CartItem.selectAll(CartItemList.this).size() > 0) {

                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    if (mAuth != null) {
                        FirebaseUser currentUser = mAuth.getCurrentUser();
                        if (currentUser != null) {
                            dialog = new Dialog(CartItemList.this);
                            dialog.setContentView(R.layout.dialog_customer_info);
                            EditText tv_p = dialog.findViewById(R.id.tv_phonenumber);
                            EditText tv_n = dialog.findViewById(R.id.tv_nom);
                            // Name and phone are prefilled from the signed-in account, and any
                            // exception is ignored so the dialog still shows.
                            try {
                                tv_n.setText(currentUser.getDisplayName());
                                tv_p.setText(currentUser.getPhoneNumber());
                            } catch (Exception e) {
                            }
                            dialog.show();
                        }
                    }


                } else {
                    Toast.makeText(CartItemList.this, "Aucun produit dans le panier", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //ad admob
        MobileAds.initialize(this,
                getResources().getString(R.string.admob_app_id));

        // à rajouter après initialize
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }


    /**
     * Sets the shared category before opening ShoppingActivity, then closes this screen.
     */
    public void showBoutique(View view) {
        Data.currentCategory = "boutiqueht";
        Intent i = new Intent(CartItemList.this, ShoppingActivity.class);
        startActivity(i);
        finish();
    }

    public void addDataToList() {
        itemProgressBar.setVisibility(View.VISIBLE);
        // The list is filled 50 ms later on the main thread, so the progress bar is shown first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                cartItemList.clear();
                cartItemList.addAll(CartItem.selectAll(CartItemList.this));
                cartItemAdapter.notifyDataSetChanged();

                // An empty cart shows the empty-state view and hides checkout; nothing here shows
                // them again.
                if (cartItemList.size() == 0) {
                    findViewById(R.id.ll_cartempty).setVisibility(View.VISIBLE);
                    bt_continue.setVisibility(View.GONE);
                }
                itemProgressBar.setVisibility(View.GONE);

            }
        }, 50);
    }


    public void submit(View view) {
        EditText tv_p = dialog.findViewById(R.id.tv_phonenumber);
        EditText tv_a = dialog.findViewById(R.id.tv_address);
        EditText tv_n = dialog.findViewById(R.id.tv_nom);
        String phonenumber = tv_p.getText().toString();
        String nom = tv_n.getText().toString();
        String address = tv_a.getText().toString();
        // Example: a 7-character phone fails; address " a b c d " is only 4 characters once spaces
        // are stripped, so it fails; the name needs at least 3 characters, spaces included.
        if (phonenumber.length() < 8 || address.replace(" ", "").length() < 5 || nom.length() < 3) {
            Toast.makeText(CartItemList.this, "Verifiez vos informations.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before any write so a second tap cannot start another order.
        dialog.findViewById(R.id.btnDone).setEnabled(false);
        gpsTracker.getLocation();
        double acc = gpsTracker.getAccuracy();
        // Example: with a stored accuracy of 30 and a new one of 12, the new position is taken;
        // with a stored 0, the new reading is always taken.
        if (acc < accuracy || accuracy == 0) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            accuracy = acc;
        }
        submit(nom, phonenumber, address);
    }

    private void submit(String nom, String phonenumber, String address) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        // Total is the sum of qty × unitPrice, e.g. 2 × 500 + 1 × 250 = 1250; no discount is
        // applied.
        double amount = 0;
        for (CartItem p : CartItem.selectAll(this)) {
            amount += p.getQty() * p.getUnitPrice();
        }

        DatabaseReference db = mDatabase.getReference("orders");
        // push().getKey() gives a new unique key that becomes this order's node id.
        String node_id = db.push().getKey();
        final Map<String, Object> childUpdates = new HashMap<>();
        Map<String, Object> order = new HashMap<>();

        // The server fills in this placeholder with its own time when the write is applied.
        order.put("order_time", ServerValue.TIMESTAMP);
        order.put("client", nom);
        order.put("email", currentUser.getEmail());
        order.put("phoneNumber", phonenumber);
        order.put("address", address);
        order.put("amount", amount);
        order.put("totalDiscount", 0);
        order.put("messageFromSeller", "Votre requête est prise en compte");
        order.put("status", "active");
        order.put("longitude", longitude);
        order.put("latitude", latitude);
        order.put("accuracy", accuracy);

        childUpdates.put("/" + node_id, order);
        // Writes the order map at orders/<node_id>; no completion listener is attached, so a
        // failed write goes unreported here.
        db.updateChildren(childUpdates);

        for (CartItem p : CartItem.selectAll(this)) {

            // Each product is stored at orders/<node_id>/products/<key>. The key comes from a
            // fresh push on the orders reference and is used only as an id.
            DatabaseReference db_prod = mDatabase.getReference("orders").child(node_id).child("products");
            Map<String, Object> prod = new HashMap<>();
            prod.put("name", p.getName());
            prod.put("id", p.getId());
            prod.put("unitPrice", p.getUnitPrice());
            prod.put("qty", p.getQty());

            String prod_id = db.push().getKey();
            final Map<String, Object> col_prod = new HashMap<>();
            col_prod.put("/" + prod_id, prod);
            db_prod.updateChildren(col_prod);

        }

        // init the Firebase Analytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Tags the user in Analytics with the id of the order just written.
        mFirebaseAnalytics.setUserProperty("order_id", node_id);

        Util.SendMessage(this, "admin", "Nouvelle commande", "Nouvelle commande", "Client : " + nom + " Tel : " + phonenumber + "Prix : " + amount);

        // The cart is emptied once the writes are queued, not once the server confirms them.
        CartItem.DeleteAll(this);
        dialog.cancel();

        Intent i = new Intent(CartItemList.this, OrdersActivity.class);
        startActivity(i);
        finish();

    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of using the default back handling.
        finish();
    }
}
