/*
 * Shows one feed item held in the shared Data.currentFeed: its title, a formatted creation time,
 * its HTML text in a WebView, and an image decoded from bytes stored on the feed or fetched from
 * Firebase Storage and then saved back through Feed.Insert. A floating button switches between
 * that content and a comments panel, whose Firebase Realtime Database listener fills a
 * CommentAdapter and is removed in onDestroy; new comments are pushed under the feed's id. Posting
 * uses the author name and email that Data receives from a Firebase user, either already signed in
 * or obtained through Google Sign-In (signIn, then onActivityResult, then firebaseAuthWithGoogle).
 * Each opening loads a banner ad, and a click counter in Data decides when an interstitial is
 * loaded and shown. Feeds of the shop category are sent on to ProductActivity.
 */
package ht.carloproduction.hairaddict.view.activity;

import android.content.Context;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.Comment;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.view.adapter.CommentAdapter;
import ht.carloproduction.hairaddict.view.customview.SquaredImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedActivity extends AppCompatActivity {


    ImageView add_to_favorite;
    SquaredImageView ivFeedCenter;
    /**
     * Despite its name, this is a WebView that renders the feed's HTML text, and its visibility
     * marks which panel the floating button shows.
     */
    WebView ivFeedBottom;
    TextView tv_hour;
    TextView tv_title;
    RecyclerView rvComment;
    private CommentAdapter commentAdapter;

    /**
     * Starts null. The first onDataChange hits the catch branch and creates both this list and
     * commentAdapter, and later calls refill the same list in place.
     */
    private List<Comment> commentList;
    TextView tv_nointernet;
    ImageView share;
    private LinearLayout ll_comments;
    private AdView mAdView;
    private Button btSend;
    private LinearLayout ll_signinGoogle;


    TextView et_message;

    /**
     * Request code for the Google Sign-In activity. onActivityResult only handles results that
     * carry it.
     */
    private static final int RC_SIGN_IN = 2275;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Created only when initAds decides an interstitial is due, and null otherwise.
     */
    private InterstitialAd mInterstitialAd;
    private double discountRate;
    private double price;
    private int qty;
    private int qtyForDiscount;
    private Spinner sp_qte;
    // The comment listeners, attached at the panel's first opening and removed in onDestroy.
    private DatabaseReference commentsReference;
    private ValueEventListener commentsListener;
    private ChildEventListener feedCommentsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Re-reads the feed from local storage by its id, so the object the list handed over is
        // replaced by the stored one, including its favorite flag and any cached image bytes.
        if (Data.currentFeed != null)
            Data.currentFeed = Feed.SelectById(this, Data.currentFeed.getId());
        // Without a current feed, or once a sync has removed it since the list showed it, there is
        // nothing to show: go back to MainActivity, finish, and return so nothing below
        // dereferences the null feed.
        if (Data.currentFeed == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // Shop-category feeds are shown by ProductActivity. Finishing keeps this activity off the
        // back stack, and return skips the setup below.
        if(Data.currentFeed.getCategory().equals("boutiqueht")){
            startActivity(new Intent(FeedActivity.this, ProductActivity.class));
            finish();
            return;
        }
             // Must run before the button listener and setValues, since both use the views looked
             // up there.
             initComponents();




        final FloatingActionButton fab = findViewById(R.id.fab);
        // This test reads Data.currentCategory, not the feed's own category checked above, so the
        // cart icon and cart action follow the category the user was browsing.
        if(Data.currentCategory.equals("boutiqueht")){
            fab.setImageResource(R.drawable.shopping_cart);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(Data.currentCategory.equals("boutiqueht")){
                    Intent shoppings = new Intent(FeedActivity.this, CartItemList.class);
                    startActivity(shoppings);
                }
                else {
                    // A hidden WebView means the comments panel is open, so this branch restores
                    // the content views and hides both the comments and the sign-in row.
                    if (ivFeedBottom.getVisibility() == View.GONE) {
                        ivFeedBottom.setVisibility(View.VISIBLE);
                        ivFeedCenter.setVisibility(View.VISIBLE);
                        ll_comments.setVisibility(View.GONE);

                        ll_signinGoogle.setVisibility(View.GONE);
                        fab.setImageResource(android.R.drawable.ic_menu_edit);
                    } else {
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        ivFeedBottom.setVisibility(View.GONE);
                        ivFeedCenter.setVisibility(View.GONE);
                        ll_comments.setVisibility(View.VISIBLE);
                        // This runs every time the comments panel is opened. Its listeners are
                        // attached only the first time.
                        setupComment();
                        // A signed-in user's email and display name are copied into Data, where
                        // writeNewPost reads them as the comment's author. Without a user, the
                        // sign-in row replaces the chat input.
                        if (currentUser != null) {
                            Data.currentUserId = currentUser.getEmail();
                            Data.currentUserName = currentUser.getDisplayName();
                        } else {
                            ll_signinGoogle.setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_chat).setVisibility(View.GONE);
                        }

                        fab.setImageResource(android.R.drawable.ic_menu_sort_by_size);
                    }
                }
            }
        });


        sp_qte = findViewById(R.id.et_qte);





        initAds();
        setValues();


    }
    /**
     * Rebuilds the client on every call, then launches the Google account picker. The result comes
     * back to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        setupGoogleSigning();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }



    /**
     * The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase credential,
     * and the requested email later becomes the user id in Data.
     */
    private void setupGoogleSigning() {

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }



    /**
     * Must run after setContentView, since findViewById searches the inflated layout. Every view
     * field used later is assigned here.
     */
    private void initComponents() {

        share=findViewById(R.id.share);
        ivFeedCenter = findViewById(R.id.ivFeedCenter);
        ivFeedBottom = findViewById(R.id.webView);
        tv_hour = findViewById(R.id.tv_hour);
        add_to_favorite = findViewById(R.id.add_to_favorite);
        tv_title = findViewById(R.id.tv_title);
        rvComment = findViewById(R.id.rvComment);
        tv_nointernet = findViewById(R.id.tv_nointernet);
        ll_comments = findViewById(R.id.ll_comments);
        mAdView = findViewById(R.id.adView);
        btSend = findViewById(R.id.button_chatbox_send);
        et_message= findViewById(R.id.edittext_chatbox);



        ll_signinGoogle=findViewById(R.id.ll_google_auth);
        // The RecyclerView needs a layout manager to place items. Its adapter is attached later,
        // by the first onDataChange in setupComment.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvComment.setLayoutManager(layoutManager);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeNewPost();
            }
        });


        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });




    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A failed or cancelled sign-in makes getResult throw ApiException. It is caught and
        // ignored, so the sign-in row stays visible.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
            }
        }
    }




    /**
     * Exchanges the Google ID token for a Firebase credential. Because the listener is registered
     * with this activity, it is removed if the activity stops before the task completes.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            ll_signinGoogle.setVisibility(View.GONE);
                            // In the shop category the order row appears instead of the chat
                            // input.
                            if(Data.currentCategory.equals("boutiqueht")){
                                findViewById(R.id.ll_order).setVisibility(View.VISIBLE);
                            }
                            else
                                findViewById(R.id.ll_chat).setVisibility(View.VISIBLE);
                            Data.currentUserName=user.getDisplayName();
                            Data.currentUserId=user.getEmail();

                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(FeedActivity.this, "Authentification échouée", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    private void writeNewPost() {
        // Only spaces are stripped before measuring, so a message of spaces alone is skipped,
        // while one holding only a newline is still posted.
        if(et_message.getText().toString().replace(" ","").length()==0)
            return;

        // Get a reference to our posts

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        Feed feed = Data.currentFeed;
        // Comments live under feedcomments, then the feed id, then comments. That is the same node
        // setupComment listens to, so a new post appears through that listener.
        DatabaseReference selectObj = firebaseDatabase.getReference("feedcomments").child(feed.getId());


        // Generate a reference to a new location and add some data using push()
        DatabaseReference pushedPostRef = selectObj.child("comments").push();

        // Get the unique ID generated by a push()
        String postId = pushedPostRef.getKey();

        Comment comment = new Comment();
        comment.setUser_id(Data.currentUserId);
        comment.setUser_name(Data.currentUserName);
        comment.setComment(et_message.getText().toString());



        // The key is a path relative to selectObj, comments followed by the push id. Only that one
        // child is written, and sibling comments are left as they are.
        Map<String, Object> postValues = comment.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/comments/" + postId, postValues);



        // The write is not awaited, so the box is cleared at once whether or not it succeeds.
        selectObj.updateChildren(childUpdates);
        et_message.setText("");
    }

    /**
     * Any exception during ad setup is swallowed, so the feed still shows without ads.
     */
    private void initAds() {
        try {
            MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);

            // Data.totalclic counts feed openings. Below 25, or in a shop category, it is only
            // incremented. For example, at 24 it becomes 25, and the next non-shop opening then
            // loads an interstitial and resets it to 0.
            if(Data.totalclic>=25 && !Data.currentCategory.contains("boutique")) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstial_adunit_id));
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // setEvents needs mInterstitialAd to exist already, because it attaches the
                // listener that shows the ad once loaded.
                setEvents();
                Data.totalclic=0;
            }
            else{
                Data.totalclic++;
            }
        }catch (Exception ex){

        }
    }


    /**
     * Fills the views from the current feed and wires the favorite and share buttons. The outer
     * catch keeps any failure from escaping onCreate.
     */
    private void setValues() {
        try {
            final Feed feed = Data.currentFeed;

            if (feed == null) {
                startActivity(new Intent(this, MainActivity.class));
            }


            // created_on is split at the first space into a date of the form Y-M-D and a time,
            // then rebuilt as D/M/Y followed by the time. Any missing part throws and leaves
            // "--:--".
            String strTime = "--:--";
            try {
                String[] date_split = feed.getCreated_on().split(" ");
                String[] date_sub_split = date_split[0].split("-");
                strTime = date_sub_split[2] + "/" + date_sub_split[1] + "/" + date_sub_split[0] + " " + date_split[1];

            } catch (Exception ex) {

            }
            tv_hour.setText(strTime);

            tv_title.setText(feed.getName());

            // A null base URL loads the string as inline data, and the explicit UTF-8 charset
            // keeps accented text intact.
            ivFeedBottom.loadDataWithBaseURL(null, feed.getText(), "text/html; charset=utf-8", "UTF-8", null);


            add_to_favorite.setBackgroundResource(feed.isFavorite() ? R.drawable.star : R.drawable.star_blank);
            add_to_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped on the feed object and saved locally, then the star and
                    // the message are both chosen from the new value.
                    feed.setFavorite(!feed.isFavorite());
                    Feed.UpdateFavorite(FeedActivity.this, feed);
                    add_to_favorite.setBackgroundResource(feed.isFavorite() ? R.drawable.star : R.drawable.star_blank);
                    Snackbar.make(view, feed.isFavorite() ? "Ajouté à mes favoris" : "Supprimé de mes favoris", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Writes the displayed bitmap to a file. The result is null when the view
                    // holds no bitmap or the write fails, and then nothing is shared.
                    Uri uri = getLocalBitmapUri(ivFeedCenter);


                    if (uri != null) {
                        // Construct a ShareIntent with link to image
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The HTML text is converted to styled plain text for the message that
                        // accompanies the image.
                        Spanned spanned = Html.fromHtml(feed.getText());
                        shareIntent.putExtra(Intent.EXTRA_TEXT,spanned+" https://play.google.com/store/apps/details?id=ht.carloproduction.hairaddict");
                        shareIntent.setType("image/*");
                        // Launch sharing dialog for image
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                }
            });



            try {


                // Image bytes already cached on the feed are decoded directly. Otherwise the image
                // stays hidden until downLoadImage fetches it.
                if (feed.getImage() != null) {
                    loadImage(feed);
                } else {


                    ivFeedCenter.setVisibility(View.GONE);
                    downLoadImage();
                }

            } catch (Exception ex) {
                // Bytes that fail to decode hide the image instead of stopping the rest of
                // setValues.
                ivFeedCenter.setVisibility(View.GONE);
            }


        }
        catch (Exception ex){

        }
    }


    // Returns the URI path to the Bitmap displayed in specified ImageView
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        // Only a BitmapDrawable can be saved. Any other drawable, or none at all, returns null
        // before any file is created.
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the app's external pictures directory
        Uri bmpUri = null;
        try {
            // The timestamp in the name gives each share its own file in the app's external
            // pictures folder.
            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            // On a write error bmpUri stays null, so the caller skips sharing.
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void setEvents() {
        // The ad is shown as soon as it finishes loading. The other callbacks do nothing.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            public void onAdFailedToLoad(int errorCode) {

            }

            public void onAdOpened() {

            }

            public void onAdLeftApplication() {

            }

            public void onAdClosed() {
            }
        });
    }


    /**
     * When offline, this only shows the no-internet notice and returns before the listener guard,
     * so a later opening with a connection can still attach the listeners.
     */
    private void setupComment() {
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!connected) {
            findViewById(R.id.tv_nointernet).setVisibility(View.VISIBLE);
            return;
        }

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference dbFeedComments = firebaseDatabase.getReference("feedcomments");


        Feed feed = Data.currentFeed;
        if (feed == null) {
           sortir();
           return;
        }

        // The listeners of the first opening keep the list current, so a later opening adds none.
        if (commentsListener != null) return;
        DatabaseReference commentsDb = dbFeedComments.child(feed.getId());
        commentsReference = commentsDb.child("comments");
        // A value listener delivers the whole comments node when attached and again after every
        // change, so the list is rebuilt from scratch each time.
        commentsListener = commentsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                 ArrayList<Comment> comments=new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Comment comment = snapshot.getValue(Comment.class);
                    // The push key becomes the comment's id.
                    comment.setId(snapshot.getKey());
                    comments.add(comment);
                }
                TextView commentsTitle=findViewById(R.id.comments);
                // The heading shows the count; three children, for example, give "Commentaires
                // (3)".
                commentsTitle.setText("Commentaires ("+comments.size()+")");

                // On the first call commentList is null, so clear throws and the catch creates the
                // list and adapter. Later calls reuse both and only notify the adapter.
                try{
                    commentList.clear();
                    commentList.addAll(comments);
                    commentAdapter.notifyDataSetChanged();
                }
                catch (Exception ex){
                    commentList=comments;
                    commentAdapter = new CommentAdapter(FeedActivity.this, commentList);
                    rvComment.setAdapter(commentAdapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // This listener watches the whole feedcomments node, and every callback is empty. Its
        // reference is kept so onDestroy can detach it.
        feedCommentsListener = dbFeedComments.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * When online, fetches the feed's image from Firebase Storage, stores the bytes on the feed,
     * saves it through Feed.Insert and shows it. Offline, it returns silently and the image stays
     * hidden.
     */
    private void downLoadImage() {

        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!connected) {
            return;
        }


        final Feed feed = Data.currentFeed;
        if (feed == null) {
            sortir();
            return;
        }

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        // The name must be longer than three characters and contain a dot before the path images/
        // plus the name is built. For example, "a.png" passes, while "ab" or "abcd" does not.
        if (feed.getImageUrl() != null && feed.getImageUrl().length() > 3 && feed.getImageUrl().contains(".")) {


            StorageReference fileRef = storageRef.child("images/" + feed.getImageUrl());

            // getBytes fails if the file exceeds 1,048,576 bytes. That reaches the empty failure
            // listener and leaves the image hidden.
            final long ONE_MEGABYTE = 1024 * 1024;
            fileRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    feed.setImage(bytes);
                    // The feed is passed to Feed.Insert with its new bytes set before the image is
                    // shown.
                    Feed.Insert(FeedActivity.this, feed);
                    try {
                        loadImage(feed);
                        ivFeedCenter.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        // Undecodable bytes leave the image hidden, as in setValues.
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {

                }
            });

        }

    }

    /**
     * Decodes at full size (sample size 1), then scales to 512 by 512 pixels whatever the aspect
     * ratio. A null array or undecodable data throws, and both callers catch it.
     */
    private void loadImage(Feed feed) {
        byte[] img = feed.getImage();
        BitmapFactory.Options bounds = new BitmapFactory.Options();

        bounds.inSampleSize = 1;

        Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length, bounds);

        ivFeedCenter.setImageBitmap(
                Bitmap.createScaledBitmap(bmp, 512, 512, false));
    }



    /**
     * Opens MainActivity with the extra initiated set to "true" and finishes this activity. It is
     * used when the current feed is null.
     */
    private void sortir(){
        Intent intent = new Intent(FeedActivity.this, MainActivity.class);
        intent.putExtra("initiated", "true");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners exist only if the comments panel was opened while online. Both are
        // attached together, so one check covers both.
        if (commentsListener != null) {
            commentsReference.removeEventListener(commentsListener);
            FirebaseDatabase.getInstance().getReference("feedcomments").removeEventListener(feedCommentsListener);
        }
    }
}
