/*
 * Shows the signed-in user's order history, newest first, in a RecyclerView; when nobody is signed
 * in it only shows a toast asking the user to sign in. onCreate copies the Firebase user's email
 * and display name into the shared Data fields. setupOrders then listens on the "orders" node
 * filtered by that email, and each delivery turns the snapshot into a sorted list of Cart objects
 * for OrderAdapter. onDestroy detaches that listener. Back and the shop button leave by starting a
 * new activity and finishing, not through the back stack.
 */
package ht.carloproduction.hairaddict.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.Cart;
import ht.carloproduction.hairaddict.view.adapter.OrderAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends AppCompatActivity {
    RecyclerView rvOrders;
    FirebaseUser currentUser;
    /**
     * The list the adapter displays; once the adapter exists, the listener refills it in place.
     */
    private List<Cart> ordersList;
    /**
     * Stays null until the first data delivery, which builds it in the catch branch of
     * onDataChange.
     */
    private OrderAdapter orderAdapter;

    private FirebaseAuth mAuth;

    private AdView mAdView;
    // The orders listener, removed in onDestroy.
    private Query ordersQuery;
    private ValueEventListener ordersListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            Data.currentUserId = currentUser.getEmail();
            Data.currentUserName = currentUser.getDisplayName();

            ordersList = new ArrayList<>();
            rvOrders = findViewById(R.id.rvOrders);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

            rvOrders.setLayoutManager(linearLayoutManager);
            // orderAdapter is still null here, so the list shows nothing until the listener's
            // first delivery attaches a real adapter.
            rvOrders.setAdapter(orderAdapter);
            // Must run after rvOrders is found, because the first delivery attaches the adapter to
            // it.
            setupOrders();


            MobileAds.initialize(this,
                    this.getResources().getString(R.string.admob_app_id));
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else{
            Toast.makeText(this,"Vous devez vous connecter avec votre compte Gmail pour placer une commande et voir les historiques de commande",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sets the shared category to "boutiqueht" before opening ShoppingActivity, then closes so
     * back does not return here.
     */
    public void showBoutique(View v){
        Data.currentCategory = "boutiqueht";
        startActivity(new Intent(this, ShoppingActivity.class));
        finish();
    }

    private void setupOrders() {
        // The email match is exact. The listener stays registered until onDestroy and runs again on
        // every change under matching orders, each time rebuilding the whole list.
        ordersQuery = FirebaseDatabase.getInstance().getReference("orders").orderByChild("email").equalTo(currentUser.getEmail());
        ordersListener = ordersQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        // Skips children whose status is "deleted"; each kept order gets its
                        // database key as id and has its products converted to items before
                        // display.
                        final List<Cart> unsortedList = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Cart order = snapshot.getValue(Cart.class);
                            if(!order.getStatus().equals("deleted")) {
                                order.setId(snapshot.getKey());
                                order.convertProductsToItems();
                                unsortedList.add(order);
                            }
                        }
                        // Orders marked "deleted" do not count: the panel shows while none is left.
                        findViewById(R.id.ll_noorders).setVisibility(unsortedList.isEmpty() ? View.VISIBLE : View.GONE);
                        // Sort orders by order time, newest first
                        final List<Cart> finalList = new ArrayList<>();
                        // Selection sort by order_time, descending: each pass finds the largest
                        // remaining time and moves it to finalList. With times 5, 9, 7 the passes
                        // pick 9, then 7, then 5. Because the comparison is a strict <, the
                        // earlier entry wins a tie, so equal times stay in snapshot order.
                        while(unsortedList.size() > 0){
                            int indexOfMax=0;
                            for(int i =0;i<unsortedList.size();i++){
                                if(unsortedList.get(indexOfMax).getOrder_time() <unsortedList.get(i).getOrder_time())
                                    indexOfMax = i;
                            }
                            finalList.add(unsortedList.get(indexOfMax));
                            unsortedList.remove(indexOfMax);
                        }

                        // On the first delivery orderAdapter is null, so notifyDataSetChanged
                        // throws and the catch creates the adapter over finalList. ordersList is
                        // then that same list, so later deliveries clear and refill it in place.
                        try {
                            ordersList.clear();
                            ordersList.addAll(finalList);
                            orderAdapter.notifyDataSetChanged();
                        }
                        catch (Exception e){
                            ordersList = finalList;
                            orderAdapter = new OrderAdapter(OrdersActivity.this,ordersList);
                            rvOrders.setAdapter(orderAdapter);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError e) {
                        // Shows a read failure in a long toast and leaves the list as it was.
                        Toast.makeText(OrdersActivity.this, "Error : " + e.toException().toString(), Toast.LENGTH_LONG).show();
                    }
                });
    }
    @Override
    public void onBackPressed() {
        // Back opens a fresh MainActivity instead of returning to the previous screen.
        sortir();
    }

    private void sortir() {
        Intent openMainActivity = new Intent(this, MainActivity.class);
        openMainActivity.putExtra("initiated", "true");
        startActivity(openMainActivity);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ordersListener is set only when a user was signed in during onCreate, so the signed-out
        // path skips the removal.
        if (ordersListener != null) ordersQuery.removeEventListener(ordersListener);
    }
}
