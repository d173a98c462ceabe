/*
 * Shows one product feed: title, creation time, HTML description, image, a favorite toggle,
 * sharing, Google sign-in and an add-to-cart or remove-from-cart control. onCreate refreshes
 * Data.currentFeed through Feed.SelectById, binds the views, loads ads and calls setValues.
 * setValues fills the screen from that copy, fetches a missing image from Firebase Storage and
 * ends by calling setupPrice. setupPrice listens on the product's entry under "feeds"; each update
 * refreshes the price, stock and discount fields and rewires the order button and the floating
 * button, whose clicks reach addToCart. Sign-in runs from signIn through onActivityResult to
 * firebaseAuthWithGoogle, which reveals the order or chat panel and stores the user in Data.
 */
package ht.carloproduction.hairaddict.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.CartItem;
import ht.carloproduction.hairaddict.model.Comment;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.view.customview.SquaredImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductActivity extends AppCompatActivity {
    ImageView share, add_to_favorite;
    SquaredImageView ivFeedCenter;
    WebView ivFeedBottom;
    TextView tv_hour, tv_title, tv_nointernet, et_message;
    FloatingActionButton fab;
    private AdView mAdView;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Request code sent with the sign-in intent; onActivityResult handles only results that carry
     * it.
     */
    private static final int RC_SIGN_IN = 2275;

    /**
     * These four values come only from the remote listener in setupPrice. Until it delivers, price
     * and qty are 0, and addToCart would report the product as unavailable.
     */
    private double price;
    private int qty, qtyForDiscount;
    private double discountRate;




    private Spinner sp_qte;
    private LinearLayout ll_signinGoogle;
    // The listener on feeds/<id>, removed in onDestroy.
    private Query priceQuery;
    private ValueEventListener priceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        try {
            // Replaces the shared feed with what Feed.SelectById returns for the same id, so
            // setValues reads the favorite flag and image bytes from that copy. Any exception in
            // this block is swallowed, leaving the screen partly filled without a message.
            Data.currentFeed = Feed.SelectById(this, Data.currentFeed.getId());
            initComponents();
            fab = findViewById(R.id.fab);

            // et_qte is the quantity spinner.
            sp_qte = findViewById(R.id.et_qte);

            initAds();
            setValues();
        }
        catch (Exception e){}
    }


    /**
     * The client is rebuilt on every call, and the result comes back in onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {

        setupGoogleSigning();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    private void setupGoogleSigning() {
        // Requesting the ID token with the web client id is what lets firebaseAuthWithGoogle build
        // a Firebase credential. requestEmail makes the email available; it later becomes
        // Data.currentUserId.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void initComponents() {
        share = findViewById(R.id.share);
        ivFeedCenter = findViewById(R.id.ivFeedCenter);
        ivFeedBottom = findViewById(R.id.webView);
        tv_hour = findViewById(R.id.tv_hour);
        add_to_favorite = findViewById(R.id.add_to_favorite);
        tv_title = findViewById(R.id.tv_title);
        tv_nointernet = findViewById(R.id.tv_nointernet);
        mAdView = findViewById(R.id.adView);
        et_message = findViewById(R.id.edittext_chatbox);
        ll_signinGoogle = findViewById(R.id.ll_google_auth);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Signing with Google Account
                signIn();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in is cancelled or fails. That case is
            // swallowed, so the sign-in panel simply stays visible.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {

            }
        }
    }


    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(ProductActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, get signed in user's information
                            FirebaseUser user = mAuth.getCurrentUser();

                            // After success the panel for the current category appears: the order
                            // panel for "boutiqueht", the chat panel otherwise. The email becomes
                            // Data.currentUserId, the value written into comments and the one
                            // OrdersActivity filters orders by.
                            ll_signinGoogle.setVisibility(View.GONE);
                            if (Data.currentCategory.equals("boutiqueht"))
                                findViewById(R.id.ll_order).setVisibility(View.VISIBLE);
                            else
                                findViewById(R.id.ll_chat).setVisibility(View.VISIBLE);

                            String name = user.getDisplayName();
                            String email = user.getEmail();
                            Data.currentUserName = name;
                            Data.currentUserId = email;

                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(ProductActivity.this, "Authentification échouée", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    private void writeNewPost() {
        // Only space characters are stripped for this check, so a message of spaces alone is
        // ignored, while tabs or line breaks count as text.
        if (et_message.getText().toString().replace(" ", "").length() == 0)
            return;

        final FirebaseDatabase database = FirebaseDatabase.getInstance();

        final Feed currentFeed = Data.currentFeed;
        DatabaseReference reference = database.getReference("feedcomments").child(currentFeed.getId());
        // push() generates a new unique child key locally. The comment is then written to
        // feedcomments/<feedId>/comments/<key> through updateChildren, which leaves sibling
        // comments untouched.
        String key = reference.child("comments").push().getKey();
        Comment comment = new Comment();
        comment.setUser_id(Data.currentUserId);
        comment.setUser_name(Data.currentUserName);
        comment.setComment(et_message.getText().toString());
        Map<String, Object> commentValues = comment.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/comments/" + key, commentValues);
        reference.updateChildren(childUpdates);
        // The box is cleared as soon as the write is issued, without waiting for it to complete.
        et_message.setText("");

    }

    private void initAds() {
        // Ad failures are swallowed so the product still displays.
        try {
            MobileAds.initialize(this,
                    this.getResources().getString(R.string.admob_app_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    private void setValues() {
        try {
            final Feed feed = Data.currentFeed;
            // A feed that is no longer stored goes back to MainActivity and closes this screen.
            if (feed == null) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            }
            try {
                // created_on is split on the space, and the date part on dashes, and the three
                // date pieces are reversed: "A-B-C T" becomes "C/B/A T". A value with no space, or
                // with fewer than three dash parts, throws and shows "--:--".
                String date[] = feed.getCreated_on().split(" ");
                String date2[] = date[0].split("-");
                String hour = date2[2] + "/" + date2[1] + "/" + date2[0] + " " + date[1];
                tv_hour.setText(hour);
            } catch (Exception e) {
                tv_hour.setText("--:--");
            }


            tv_title.setText(feed.getName());

            // Loads the local description HTML with no base URL; setupPrice later replaces it with
            // the remote text plus price and stock.
            ivFeedBottom.loadDataWithBaseURL(null, feed.getText(), "text/html; charset=utf-8", "UTF-8", null);
            add_to_favorite.setBackgroundResource(feed.isFavorite() ? R.drawable.star : R.drawable.star_blank);
            add_to_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new favorite state is saved through Feed.UpdateFavorite at once, and the
                    // star and the snackbar follow it.
                    feed.setFavorite(!feed.isFavorite());
                    Feed.UpdateFavorite(ProductActivity.this, feed);
                    add_to_favorite.setBackgroundResource(feed.isFavorite() ? R.drawable.star : R.drawable.star_blank);
                    Snackbar.make(view, feed.isFavorite() ? "Ajouté à mes favoris" : "Supprimé de mes favoris", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });

            // Share the product image and text
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares only when the image view holds a bitmap; otherwise getLocalBitmapUri
                    // returns null and the tap does nothing.
                    Uri imagePath = getLocalBitmapUri(ivFeedCenter);
                    if (imagePath != null) {
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
                        // Html.fromHtml turns the description into plain text, and the store link
                        // is appended right after it with no separator.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(feed.getText()) + "https://play.google.com/store/apps/details?id=ht.carloproduction.hairaddict");
                        sharingIntent.setType("image/*");
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(sharingIntent, "Share Image"));
                    }
                }
            });

            // Setting the image on the ImageView, downloading it when not cached
            try {
                // Stored bytes are decoded directly. Without them the image stays hidden until
                // downLoadImage succeeds.
                if (feed.getImage() != null) {
                    loadImage(feed);
                } else {
                    ivFeedCenter.setVisibility(View.GONE);
                    downLoadImage();
                }
            } catch (Exception e) {
                ivFeedCenter.setVisibility(View.GONE);
            }
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser != null) {
                Data.currentUserId = currentUser.getEmail();
                Data.currentUserName = currentUser.getDisplayName();
            }
            else{
                // Signed out: the sign-in panel shows and both order controls are hidden.
                // setupPrice reveals ll_order again only for a signed-in user.
                ll_signinGoogle.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_order).setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
            }

            setupPrice();
        } catch (Exception e) {
        }
    }

    private void downLoadImage() {

        boolean connected = false;
        ConnectivityManager connectivityManager
                =(ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        // With no active network no download is attempted, the image stays hidden, and nothing
        // retries it later.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            connected = true;
        }

        if(!connected)
            return;

        final Feed feed = Data.currentFeed;
        if (feed == null)
            sortir();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        final StorageReference storageRef = storage.getReference();
        // Only a name longer than three characters that contains a dot is fetched, from
        // images/<name>.
        if (feed.getImageUrl() != null && feed.getImageUrl().length() > 3 && feed.getImageUrl().contains(".")){
            // getBytes fails for objects larger than the 1 MiB cap given here. The failure
            // listener is empty, so the image just stays hidden.
            storageRef.child("images/" + feed.getImageUrl()).getBytes(1024 * 1024)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            feed.setImage(bytes);
                            // The feed, now carrying the bytes, is passed to Feed.Insert before
                            // the image is decoded.
                            Feed.Insert(ProductActivity.this, feed);
                            try {
                                loadImage(feed);
                                ivFeedCenter.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                // Undecodable bytes leave the image hidden, as in setValues.
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        }

    }
    private void loadImage(Feed feed){
        byte[] bytes = feed.getImage();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 1 decodes at full resolution, and the result is stretched to 512x512
        // whatever its aspect ratio. Bytes that do not decode give a null bitmap;
        // createScaledBitmap then throws, and both callers catch that.
        options.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        ivFeedCenter.setImageBitmap(Bitmap.createScaledBitmap(bm, 512, 512, false));
    }


    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Any drawable other than a BitmapDrawable, including none at all, yields null.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the app's external pictures directory
        Uri bmpUri = null;
        try {
            // Each share writes a new PNG, named with the current time, into the app's external
            // pictures folder, and nothing here removes these files. The quality value 90 has no
            // effect, because PNG is lossless.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // If writing fails, an IOException leaves bmpUri null, so the share click does
            // nothing.
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }



    private void setupPrice() {

        boolean connected = false;
        ConnectivityManager connectivityManager
                =(ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            connected = true;
        }

        // Offline, the no-internet label shows and no listener is attached, so price, stock and
        // the order button never load during this visit.
        if(!connected){
            tv_nointernet.setVisibility(View.VISIBLE);
            return;
        }
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("feeds");
        final Feed feed = Data.currentFeed;
        if (feed == null)
            sortir();

        // Filtering by key equal to the feed id yields at most one child. The listener stays until
        // onDestroy and runs again on each change to that product.
        priceQuery = mDatabase.orderByKey().equalTo(feed.getId());
        priceListener = priceQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final Feed remoteFeed = snapshot.getValue(Feed.class);
                    price = remoteFeed.getUnitPrice();
                    qty = remoteFeed.getQty();
                    discountRate = remoteFeed.getDiscountRate();
                    qtyForDiscount = remoteFeed.getQtyForDiscount();
                    // The description is reloaded as the remote text followed by the unit price in
                    // HTG and the stock quantity.
                    ivFeedBottom.loadDataWithBaseURL(null, remoteFeed.getText()+"<p><b> Prix unitaire : "+price+" HTG<b> <br/><b> Qté en stock : "+qty+"<b></p>",
                            "text/html; charset=utf-8", "UTF-8", null);
                    Button bt_order = findViewById(R.id.bt_order);
                    // Counted before the buttons are wired: a nonzero count turns the order button
                    // into a remove button and hides the spinner.
                    int nofCartItems = CartItem.Count(ProductActivity.this, "id", feed.getId());
                    try{
                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        FirebaseUser mFirebaseUser = mAuth.getCurrentUser();
                        if (mFirebaseUser != null){
                            findViewById(R.id.ll_order).setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e){}

                    // Index 0 is a placeholder, so the selected position equals the quantity. With
                    // qty 3 the entries are the placeholder, "1", "2" and "3", and picking "2"
                    // gives position 2. The adapter is rebuilt on every update, which resets the
                    // selection.
                    List<String> spinnerArray =  new ArrayList<String>();
                    spinnerArray.add("Quantite");
                    for(int i=1; i<=qty; ++i)
                        spinnerArray.add(i+"");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            ProductActivity.this, android.R.layout.simple_spinner_item, spinnerArray );

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_qte.setAdapter(adapter);

                    if(nofCartItems > 0){
                        bt_order.setText("Enlever du panier");
                        sp_qte.setVisibility(View.GONE);
                    }

                    bt_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leaving the placeholder selected passes 0, which addToCart rejects.
                            int qte = sp_qte.getSelectedItemPosition();
                            try{
                                addToCart(feed, qte, qty);
                            }
                            catch (Exception e){

                            }

                        }
                    });
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The floating button always adds a quantity of one.
                            int qte = 1;
                            addToCart(feed, qte, qty);
                        }
                    });
                }

            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
    }

    /**
     * Toggles the product in the local cart. When CartItem.Count reports none for this id, it
     * requires positive stock and price, then a quantity from 1 up to stock: with qty 3, qte 2
     * inserts an item, while qte 0 or 4 shows "Vérifiez la quantité". When an item is already
     * present, it is deleted whatever qte says. Both insert and delete close the screen.
     */
    private void addToCart(Feed feed, int qte, int qty) {
        int nofCartItems = CartItem.Count(this, "id",feed.getId());
        if (nofCartItems == 0){
            if (qty > 0 && price > 0) {
                if (qte > 0 && qte <= qty){
                    CartItem cartItem = new CartItem();
                    cartItem.setId(feed.getId());
                    cartItem.setQty(qte);
                    // The item takes its price and discount data from the latest remote update,
                    // not from the local feed.
                    cartItem.setUnitPrice(price);
                    cartItem.setName(feed.getName());
                    cartItem.setDiscountRate(discountRate);
                    cartItem.setQtyForDiscount(qtyForDiscount);
                    CartItem.Insert(this, cartItem);
                    Toast.makeText(ProductActivity.this, "Produit ajouté au panier", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                    Toast.makeText(ProductActivity.this, "Vérifiez la quantité", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(ProductActivity.this, "Produit non disponible", Toast.LENGTH_SHORT).show();
        }
        else {
            CartItem.Delete(this, "id", feed.getId());
            Toast.makeText(this, "Produit enlevé du panier", Toast.LENGTH_SHORT).show();
            finish();


        }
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
        // priceListener is set only when setupPrice ran while the device was connected.
        if (priceListener != null) priceQuery.removeEventListener(priceListener);
    }
}
