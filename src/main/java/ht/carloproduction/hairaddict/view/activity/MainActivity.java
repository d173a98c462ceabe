/*
 * Runs the app's home screen. It syncs categories, feeds and settings from Firebase Realtime
 * Database into local storage, then shows categories, favourites, search results, a forum and an
 * info page behind a bottom navigation bar. onCreate wires the views first. verifyFirstOpen may
 * then send a new user to the login screen and stop; otherwise the category sync starts the feed
 * sync once its last category is handled, or the feed sync starts at once when categories are
 * already stored. The favourites and search tabs share feedList and feedAdapter, and addDataToList
 * pages them from the local store ten rows at a time. Forum posting needs a Google account signed
 * in to Firebase and is limited to one post per 24 hours through the activated state of tv_newpost
 * and a "last_post" preference.
 */
package ht.carloproduction.hairaddict.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.CartItem;
import ht.carloproduction.hairaddict.model.Category;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.model.Forum;
import ht.carloproduction.hairaddict.model.HairAddictSetting;
import ht.carloproduction.hairaddict.view.adapter.AlbumsAdapter;
import ht.carloproduction.hairaddict.view.adapter.FeedAdapter;
import ht.carloproduction.hairaddict.view.adapter.ForumAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private SearchView searchView;
    /**
     * Current search text. addDataToList queries with it only when it holds more than two
     * characters once spaces are removed.
     */
    private String searchCriteria = "";
    /**
     * recyclerView is the two-column category grid. rvFeed is shared by the favourites and search
     * tabs, and rvForum lists forum posts.
     */
    private RecyclerView recyclerView, rvFeed, rvForum;
    ProgressBar itemProgressBar;
    private AlbumsAdapter adapter;
    private FeedAdapter feedAdapter;
    private ForumAdapter forumAdapter;
    private AdView mAdView;
    private BottomNavigationView navigation;
    private List<Category> categoryList;
    private List<Feed> feedList;
    private List<Forum> forumList;
    private LinearLayout ll_google_auth, ll_info;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that lets onActivityResult match the result of the Google sign-in intent
     * started by signIn.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Toolbar toolbar;
    private Dialog dialog;
    private Button sendnewPost;
    private RelativeLayout rl_headerpost;
    private TextView tv_newpost;
    private Switch sw_myposts;
    /**
     * Read by the forum listeners: while false, a non-empty forum snapshot plays the notification
     * sound; a snapshot that plays nothing resets it to false.
     */
    private boolean dontplaysound;
    /**
     * Notification sound player. initComponent creates it, the forum listeners recreate it when
     * null, and onDestroy releases it.
     */
    MediaPlayer mp;
    // The feed sync's and the forum's listeners, removed in onDestroy.
    private Query feedQuery, forumQuery;
    private ValueEventListener feedListener, forumListener;
    private ChildEventListener feedChildListener;
    //reward video
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Page size for addDataToList: each call asks the local store for at most ten feeds, starting
     * at the current list size.
     */
    final int LIMIT = 10;
    /**
     * Endpoint queried by findCountry. Its JSON reply must carry a "countryCode" field.
     */
    private String ip_url = "http://ip-api.com/json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // This must run before verifyFirstOpen, which reads tv_newpost and may activate it.
        initComponent();
        //verify if it's the first open
        if(verifyFirstOpen()) return;

        setEvents();
        initCollapsingToolbar();

        // Feeds sync here only when categories already exist locally. Otherwise setupCategory
        // starts the feed sync once the last category is handled.
        if(Category.SelectAll(this).size()>0){
            setupFeed();
        }
        setupCategory();
        showCategories();
        // The settings sync runs on every start, whether or not categories or feeds are stored.
        setupSettings();
        setupGoogleSigning();

        // Subscribes on every start, so messages sent to the "users" topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic("users");

        initAds();

        //Setup panier button
        Button btnPanier = findViewById(R.id.bt_panier);
        // The count is read once here in onCreate. With three cart rows stored the label reads
        // "Panier (3)".
        btnPanier.setText("Panier ("+CartItem.selectAll(this).size()+")");
    }

    /**
     * Click handler for the new-post dialog. Only spaces are stripped before the length check, so
     * the title needs at least 3 and the content at least 5 other characters. Example: the title
     * "a b" strips to "ab", length 2, and is rejected; "Hi all" strips to "Hiall", length 5, and
     * passes. sendPost then reads the same two fields again.
     */
    public void post(View v)
    {
        EditText txtPostContent = dialog.findViewById(R.id.content);
        EditText txtPostTitle = dialog.findViewById(R.id.title);

        String postContent = txtPostContent.getText().toString();
        String postTitle = txtPostTitle.getText().toString();

        if(postTitle.replace(" ","").length()<3||postContent.replace(" ","").length()<5){
            Toast.makeText(this,"Saisissez un titre et un contenu valides.", Toast.LENGTH_SHORT).show();
            return;
        }

        sendPost();

    }

    /**
     * Each shop handler sets the shared static Data.currentCategory to "boutiqueht" before
     * starting its screen, so the started screen can read that category.
     */
    public void showBoutique(View v){
        Data.currentCategory = "boutiqueht";
        Intent detail = new Intent(MainActivity.this, ShoppingActivity.class);
        startActivity(detail);
    }

    public void showPanier(View v){
        Data.currentCategory = "boutiqueht";
        Intent detail = new Intent(MainActivity.this, CartItemList.class);
        startActivity(detail);
    }

    public void showCommandes(View v){
        Data.currentCategory = "boutiqueht";
        Intent detail = new Intent(MainActivity.this, OrdersActivity.class);
        startActivity(detail);
    }

    /**
     * Wires search, sign-in, posting, the my-posts switch, the bottom navigation and feed paging.
     * It dereferences views set by initComponent, so it must run after it.
     */
    private void setEvents() {
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting restarts the list, creating the list and adapter on first use, and
                // loads the first page with a toast when nothing matches.
                searchCriteria = query;
                if (feedList == null) {
                    feedList = new ArrayList<>();
                    feedAdapter = new FeedAdapter(MainActivity.this, feedList);
                    rvFeed.setAdapter(feedAdapter);

                } else {
                    feedList.clear();
                }
                addDataToList(0,true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // While typing, text above two non-space characters restarts the list and reloads
                // it silently. Shorter text only empties the list. Example: "ab" clears the list,
                // "abc" runs a query.
                searchCriteria = newText;

                if (newText.replace(" ", "").length() > 2) {
                    if (feedList == null) {
                        feedList = new ArrayList<>();
                        feedAdapter = new FeedAdapter(MainActivity.this, feedList);
                        rvFeed.setAdapter(feedAdapter);

                    } else {
                        feedList.clear();
                    }
                    addDataToList(0,false);
                } else {
                    if (feedList == null) {
                        feedList = new ArrayList<>();
                        feedAdapter = new FeedAdapter(MainActivity.this, feedList);
                        rvFeed.setAdapter(feedAdapter);

                    } else {
                        feedList.clear();
                        feedAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        // Starts the Google sign-in flow; its result comes back through onActivityResult.
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        tv_newpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label's activated state is the posting gate. Activated means the 24-hour
                // message instead of the dialog. The label stays enabled, so a tap reaches here.
                if (!tv_newpost.isActivated()){
                    dialog = new Dialog(MainActivity.this);

                    dialog.setContentView(R.layout.dialog_new_post);
                    dialog.show();
                }else {
                    Toast.makeText(MainActivity.this, "Vous n'avez droit qu'a un post toutes les 24h", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Switches the forum between every visible post and only the user's own. setupForum(true)
        // reads the current user's email, so it needs a signed-in user.
        sw_myposts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setupForum(sw_myposts.isChecked());
            }
        });

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        //Setup scrolling swipe handler
        rvFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int mPreviousTotal = 0;
            private boolean mLoading = true;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rView, int dx, int dy) {
                super.onScrolled(rView, dx, dy);
                int itemCount = rView.getLayoutManager().getItemCount();

                // Trace: the counters start at loading and 0. On the first scroll with 10 rows, 10
                // > 0 clears the loading flag and records 10. The page after that is then
                // requested and the flag is set again. Later scrolls request more only after the
                // row count grows past 10, for example to 20.
                if (mLoading) {
                    if (itemCount > mPreviousTotal) {
                        mLoading = false;
                        mPreviousTotal = itemCount;
                    }
                }
                if (!mLoading) {
                    //Load from the search or from the favorites depending on the visible tab
                    if(searchView.getVisibility() == View.VISIBLE){
                        addDataToList(0,false);
                    }else{
                        addDataToList(1,false);
                    }

                    mLoading = true;
                }
            }
        });
    }

    private void sendPost()
    {
        // An exception thrown before dialog.cancel leaves the dialog open and the posting gate
        // unchanged, and shows no message.
        try {
            EditText txtPostContent = dialog.findViewById(R.id.content);
            EditText txtPostTitle = dialog.findViewById(R.id.title);

            String postContent = txtPostContent.getText().toString();
            String postTitle = txtPostTitle.getText().toString();

            // A post is written only for a Firebase user. Otherwise a toast asks the user to sign
            // in and nothing is stored.
            mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {

                DatabaseReference databaseReferenceForums = FirebaseDatabase.getInstance().getReference("forums");
                // push().getKey() makes a new child key on the client without writing anything.
                // The write happens in updateChildren below.
                String forum_id = databaseReferenceForums.push().getKey();
                Map<String, Object> data = new HashMap<String, Object>();
                // ServerValue.TIMESTAMP is replaced by the server's time in milliseconds. The
                // forum list sorts on last_comment.
                data.put("last_comment", ServerValue.TIMESTAMP);
                data.put("created_on", ServerValue.TIMESTAMP);
                // The my-posts query in setupForum matches posts by this email with equalTo.
                data.put("owner", currentUser.getEmail());
                data.put("title", postTitle);
                data.put("description", postContent);
                data.put("status", "active");

                Map<String, Object> postData = new HashMap<>();
                // The "/" + key path makes updateChildren create the whole post under its
                // generated key in one write.
                postData.put("/" + forum_id, data);

                // Add a new post under a generated key
                databaseReferenceForums.updateChildren(postData);

                dialog.cancel();
                // Activating the label is what blocks a second post. Its click handler checks
                // isActivated, and verifyFirstOpen reads the time back on the next start.
                tv_newpost.setActivated(true);
                // Stored as milliseconds since the epoch. getPreferences is private to this
                // activity, so verifyFirstOpen reads the same file on the next start.
                getPreferences(Context.MODE_PRIVATE).edit().putString("last_post", "" + new Date().getTime()).apply();
            } else {
                Toast.makeText(this, "Connectez-vous avec votre compte Gmail", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){}
    }

    /**
     * Builds the Google sign-in client used by signIn. requestIdToken with the web client id is
     * what gives the account the ID token that firebaseAuthWithGoogle turns into a Firebase
     * credential.
     */
    private void setupGoogleSigning(){
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Each branch first hides every section through hideAllView and then shows its own. Returning
     * true marks the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_category:
                    hideAllView();
                    recyclerView.setVisibility(View.VISIBLE);
                    showCategories();
                    return true;
                case R.id.navigation_favorite:
                    hideAllView();
                    rvFeed.setVisibility(View.VISIBLE);
                        // A new list and adapter drop earlier search rows, so favourites start
                        // again at offset 0.
                        feedList = new ArrayList<>();
                        feedAdapter = new FeedAdapter(MainActivity.this, feedList);
                        rvFeed.setAdapter(feedAdapter);
                    addDataToList(1,true);
                    return true;
                case R.id.navigation_info:
                    hideAllView();
                    ll_info.setVisibility(View.VISIBLE);
                    return true;
                case R.id.navigation_forum:
                    // The forum tab needs a Firebase user. Without one it shows the Google sign-in
                    // panel instead.
                    mAuth = FirebaseAuth.getInstance();
                    if (mAuth.getCurrentUser() != null) {
                        hideAllView();
                        rvForum.setVisibility(View.VISIBLE);
                        rl_headerpost.setVisibility(View.VISIBLE);
                        setupForum(false);
                    }else{
                        hideAllView();
                        ll_google_auth.setVisibility(View.VISIBLE);
                    }
                    return true;
                case R.id.navigation_search:
                    hideAllView();
                    searchView.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.VISIBLE);
                    // Search starts with a fresh list. If searchCriteria is still two or fewer
                    // non-space characters, mode 0 loads nothing.
                    feedList = new ArrayList<>();
                    feedAdapter = new FeedAdapter(MainActivity.this, feedList);
                    rvFeed.setAdapter(feedAdapter);
                    addDataToList(0,false);
                    return true;
            }
            return false;
        }
    };

    /**
     * Sends an asynchronous GET with Volley on a new request queue and stores the reply's country
     * code locally as a setting of category "user_info". Both network and parsing failures are
     * dropped without a message.
     */
    private void findCountry(){

        try {
            // Request a JSON response from the provided URL.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, ip_url, (JSONObject) null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Calendar rightNow = Calendar.getInstance();
                                String countryCode = response.get("countryCode").toString();
                                HairAddictSetting setting = new HairAddictSetting();
                                setting.setCategory("user_info");
                                setting.setContentTitle("countryCode");
                                setting.setContentDescription(countryCode);
                                setting.setCreated_on(""+rightNow.getTimeInMillis());
                                // Update stores modified_on. The lowest date leaves MaxUpdate
                                // on the back end's dates.
                                setting.setModified_on("0000-00-00 00:00");

                                // A stored code of "*!*" leads to an insert; any other value
                                // updates the existing setting.
                                String currentCountryCode = Data.getCountryCode(MainActivity.this);
                                if(currentCountryCode.equals("*!*")){
                                    HairAddictSetting.Insert(MainActivity.this,setting);
                                }else{
                                    HairAddictSetting.Update(MainActivity.this, setting);
                                }

                                // The same code is set as the "country_code" analytics user
                                // property.
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                mFirebaseAnalytics.setUserProperty("country_code",countryCode);


                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            // Add the request to the RequestQueue.
            Volley.newRequestQueue(getApplicationContext()).add(jsObjRequest);
        }catch (Exception e){}
    }

    /**
     * Returns true only when it has started the login screen and finished this one, so onCreate
     * can stop. findCountry runs first, even in that case.
     */
    private boolean verifyFirstOpen(){

        //detect the location of user
        findCountry();

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Per-activity preferences, the same file that sendPost writes "last_post" to.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        String max_modified_on = Feed.MaxUpdate(this,"all");
        max_modified_on = (max_modified_on==null)?"":max_modified_on;

        // First open means no Firebase user and no feed stored locally (a null MaxUpdate counts as
        // empty). The login screen is started unless the intent carries the "initiated" extra.
        // This screen then closes, and returning true makes onCreate stop before events, sync and
        // ads are set up.
        if(currentUser == null && max_modified_on.equals("")){
            // With no user, no stored feed and the "initiated" extra present, neither branch runs,
            // so the 24-hour gate is not checked.
            if(getIntent().getStringExtra("initiated")==null){
                Intent login = new Intent(MainActivity.this,LoginActivity.class);
                startActivity(login);
                finish();
                return true;
            }
        }
        //Make first verification about the user to limit the spamming
        else{
            try {
                String oldTime = preferences.getString("last_post", "0");
                Date aujourdHui = new Date();
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. Example: a post one hour ago gives
                // 3,600,000, below the limit, so the label is activated. The default "0" gives the
                // current epoch time, far above it, so posting stays open. A non-numeric value
                // throws and is ignored.
                if ((aujourdHui.getTime() - Long.parseLong(oldTime)) < 24 * 60 * 60 * 1000) {
                    tv_newpost.setActivated(true);
                }
            }catch (Exception e){}
        }
        return false;
    }

    /**
     * Initialises mobile ads with the app id from resources and loads one banner into mAdView.
     */
    private void initAds(){
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    /**
     * Finds the views and sets up the three lists. It must run before verifyFirstOpen and
     * setEvents, which use these fields.
     */
    private void initComponent(){
        ll_info = findViewById(R.id.ll_info);
        sendnewPost = findViewById(R.id.btnDone);
        tv_newpost = findViewById(R.id.tv_newpost);
        sw_myposts = findViewById(R.id.sw_onlymypost);
        rl_headerpost = findViewById(R.id.rl_postsheader);
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Two columns with 10dp spacing, including the outer edges; see GridSpacingItemDecoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryList = new ArrayList<>();
        adapter = new AlbumsAdapter(this, categoryList);
        recyclerView.setAdapter(adapter);
        // The sound player is created up front, so the first forum snapshot can play it without
        // creating it.
        mp = MediaPlayer.create(this, R.raw.castor);
        rvFeed = findViewById(R.id.rvFeed);
        RecyclerView.LayoutManager feedLayoutManager = new LinearLayoutManager(this);
        rvFeed.setLayoutManager(feedLayoutManager);

        rvForum = findViewById(R.id.rvForum);
        RecyclerView.LayoutManager forumLayoutManager = new LinearLayoutManager(this);
        rvForum.setLayoutManager(forumLayoutManager);
        // The forum list is created once. The forum listeners clear and refill it in place, so
        // forumAdapter stays bound to the same list.
        forumList = new ArrayList<>();
        forumAdapter = new ForumAdapter(this, forumList);
        rvForum.setAdapter(forumAdapter);


        ll_google_auth = findViewById(R.id.ll_google_auth);
        searchView = findViewById(R.id.search);

        itemProgressBar = findViewById(R.id.item_progress_bar);
        mAdView = findViewById(R.id.adView);
        navigation = findViewById(R.id.navigation);
        toolbar = findViewById(R.id.toolbar);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled. That case is
            // dropped, with no message to the user.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed

            }
        }

    }


    /**
     * Exchanges the Google ID token for a Firebase credential. mAuth was already set by
     * verifyFirstOpen during onCreate. The listener is bound to this activity, so it is not called
     * once the activity has stopped.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, show the forum
                            hideAllView();
                            rl_headerpost.setVisibility(View.VISIBLE);
                            rvForum.setVisibility(View.VISIBLE);
                            setupForum(false);
                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(MainActivity.this, "Authentification échouée", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    /**
     * Hides every section, the progress bar included. The navigation branches and a successful
     * sign-in call it before showing their own views.
     */
    private void hideAllView(){
        rl_headerpost.setVisibility(View.GONE);
        itemProgressBar.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        rvFeed.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rvForum.setVisibility(View.GONE);
        ll_google_auth.setVisibility(View.GONE);
        ll_info.setVisibility(View.GONE);
    }

    /**
     * Appends one page to feedList. Mode 0 loads search matches and mode 1 loads favourites; any
     * other mode only toggles the progress bar.
     */
    private void addDataToList(final int mode, final boolean notifyToast) {

        itemProgressBar.setVisibility(View.VISIBLE);

        // Posting with a 50 ms delay lets the progress bar show before the local query runs. The
        // Handler is created on the calling thread, which is the UI thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The current size is the offset. Example: with 20 rows shown, the query
                    // starts at 20 and returns at most 10, so rows 21 to 30 are appended.
                    int index = feedList.size();

                    if (mode == 0) {
                        if (searchCriteria.replace(" ", "").length() > 2) {
                            // Split on single spaces. Every word is passed to the local query as
                            // one criterion.
                            String[] criteria = searchCriteria.split(" ");
                            List<Feed> tempFeedList = Feed.SelectByCriteriaAt(MainActivity.this, criteria, index, LIMIT);
                            feedList.addAll(tempFeedList);
                            feedAdapter.notifyDataSetChanged();
                            // The toast shows only when the whole list is empty, so an empty later
                            // page stays silent.
                            if (feedList.size() == 0 && notifyToast) {
                                Toast.makeText(MainActivity.this, "Pas de résultats", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    if (mode == 1) {
                        List<Feed> tempFeedList = Feed.SelectFavoriteAt(MainActivity.this, index, LIMIT);
                        feedList.addAll(tempFeedList);
                        feedAdapter.notifyDataSetChanged();
                        if (feedList.size() == 0 && notifyToast) {
                            Toast.makeText(MainActivity.this, "Aucun élément", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }
                // Runs after the try, so the progress bar is hidden even when a query throws.
                itemProgressBar.setVisibility(View.GONE);
            }
        }, 50);
    }

    /**
     * Initializing collapsing toolbar
     * Will show and hide the toolbar title on scroll
     */
    private void initCollapsingToolbar() {

        setSupportActionBar(toolbar);

        final CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback only, once the layout has been
                // measured.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The bar is fully collapsed when the offset equals minus the range. Example:
                // range 300 and offset -300 show the app name; offset -299 resets the title to a
                // space.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    /**
     * These handlers each open a fixed web page with ACTION_VIEW. Their View parameter fits the
     * click-handler signature.
     */
    public void redirect_to_privacy_policiy(View v) {
        Uri uri = Uri.parse("https://site.example/privacy_policy.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void redirect_to_terms(View v) {
        Uri uri = Uri.parse("https://site.example/terms_and_conditions.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    public void redirect_to_play_store(View v) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=ht.carloproduction.hairaddict");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    public void redirect_to_facebook(View v) {
        Uri uri = Uri.parse("https://mobile.facebook.com/example-page");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    public void redirect_to_instagram(View v) {
        Uri uri = Uri.parse("https://www.instagram.com/example_account/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    /**
     * Show Categories to the users
     */
    private void showCategories() {

        // Rebuilds the grid from the local store each time. setupCategory and setupFeed call it
        // again as data arrives.
        categoryList.clear();

        //Show info
        categoryList.addAll(Category.SelectAll(this));
        adapter.notifyDataSetChanged();

        // While no category is stored the progress bar stays up as the loader; once any is stored
        // the bar is hidden.
        if (categoryList.size() == 0) {
            itemProgressBar.setVisibility(View.VISIBLE);
        } else {
            itemProgressBar.setVisibility(View.GONE);
        }
    }



    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With two columns and 30px spacing: column 0 gets left 30 and right 15, and
                // column 1 gets left 15 and right 30. The middle gap is 15 + 15 = 30, the same as
                // each edge.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every item gets bottom spacing, so the gap
                // between rows is one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, two columns and 30px give column 0 left 0 and right 15, and
                // column 1 left 15 and right 0. Every row after the first gets top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Example: 10dp at a density of 2.0 is 20px. The result is rounded to the nearest pixel.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Syncs feeds changed since the newest stored one into local storage and stores each feed's
     * image. The feedListener guard means only the first call attaches listeners, so repeated
     * calls from setupCategory do no harm.
     */
    private void setupFeed() {
        // The listener follows every later change, so a second call adds none.
        if (feedListener != null) return;

        DatabaseReference databaseReferenceFeeds = FirebaseDatabase.getInstance().getReference("feeds");
        String countryCode = Data.getCountryCode(this);
        // The newest stored modified_on. startAt includes equal values, so feeds with that date
        // are fetched again.
        String max_modified_on = Feed.MaxUpdate(this, "all");
        // Update only the new elements
        feedQuery = databaseReferenceFeeds.orderByChild("modified_on").startAt(max_modified_on);
        // A value listener gets every matching feed when it is attached and again on each later
        // change. It is kept so onDestroy can remove it.
        feedListener = feedQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long countImageLoaded = 0;
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();
                // The child count lets the loop tell which feed is the last one.
                long countImageLoadedToCompare = dataSnapshot.getChildrenCount();

                if (countImageLoadedToCompare > 0) {
                    itemProgressBar.setVisibility(View.VISIBLE);
                }

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                   countImageLoaded++;
                    try {
                        final Feed feed = snapshot.getValue(Feed.class);
                        feed.setId(snapshot.getKey());
                        //Save Feed in database
                        Feed.Insert(MainActivity.this, feed);
                        //Inactive or deleted feeds get no image
                        if (feed.getStatus().equals("inactive") || feed.getStatus().contains("deleted")) {
                            // Only the exact status "deleted" removes the feed and the cart rows
                            // with the same id. Other statuses containing "deleted" are kept but
                            // get no image.
                            if (feed.getStatus().equals("deleted")) {
                                Feed.Delete(MainActivity.this, "id", feed.getId());
                                //Destroy all cartitem having id
                                CartItem.Delete(MainActivity.this,"id",feed.getId());
                            }
                        } else if (feed.getImageUrl() != null && feed.getImageUrl().length() > 3 && feed.getImageUrl().contains(".")) {

                            StorageReference imageRef = storageRef.child("images/" + feed.getImageUrl());

                            try {
                                //Refresh the categories once the last feed is processed
                                if(countImageLoaded == countImageLoadedToCompare){
                                    showCategories();
                                }
                                itemProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }

                            // getBytes rejects files larger than 1024 * 1024 = 1,048,576 bytes.
                            // Failures are dropped, leaving the stored feed without bytes.
                            imageRef.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                @Override
                                public void onSuccess(byte[] bytes) {
                                    feed.setImage(bytes);
                                    // Stores the feed again, now with its image bytes.
                                    Feed.Insert(MainActivity.this, feed);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {

                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, "Error : " + databaseError.toException().toString(), Toast.LENGTH_LONG).show();
            }
        });

        // Attached to the whole "feeds" node and stored so onDestroy can remove it from the same
        // reference.
        feedChildListener = databaseReferenceFeeds.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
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
     * Updates stored settings from "settings" entries changed since the newest stored one. The
     * listener is not kept in a field.
     */
    private void setupSettings() {
        DatabaseReference databaseReferenceSettings = FirebaseDatabase.getInstance().getReference("settings");

        String max_modified_on = HairAddictSetting.MaxUpdate(this);
        // Fetch the settings changed since the last update
        databaseReferenceSettings.orderByChild("modified_on").startAt(max_modified_on).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        final HairAddictSetting setting = snapshot.getValue(HairAddictSetting.class);
                        // The key of each child becomes the setting's category.
                        setting.setCategory(snapshot.getKey());

                        // Only settings whose status is "active" or contains the stored country
                        // code are written. A snapshot that fails to map is skipped.
                        if (setting.getStatus().equals("active") || setting.getStatus().contains(Data.getCountryCode(MainActivity.this))) {
                            HairAddictSetting.Update(MainActivity.this,setting);
                        }
                    } catch (Exception e) {

                    }


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Attaches one listener that renders either every post sorted by last_comment or only posts
     * whose owner is the current user. mypostonly true needs a signed-in user because it reads
     * currentUser.getEmail().
     */
    private void setupForum(boolean mypostonly) {

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();

        final DatabaseReference databaseReferenceForums = FirebaseDatabase.getInstance().getReference("forums");

        // Each call first removes the listener of the call before, so one listener at a time
        // renders the forum; onDestroy removes the last. The isChecked guard at the top of each
        // still makes a listener return early when the switch is not on its mode.
        if (forumListener != null) forumQuery.removeEventListener(forumListener);
        if(mypostonly==false)
        forumListener = (forumQuery = databaseReferenceForums.orderByChild("last_comment")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A listener for all posts ignores snapshots while the switch is on, hiding the
                // progress bar and leaving the list as it is.
                if(sw_myposts.isChecked()) {
                    itemProgressBar.setVisibility(View.GONE);
                    return;
                }

                if(dataSnapshot.getChildrenCount()>0) {
                    itemProgressBar.setVisibility(View.VISIBLE);
                }

                List<Forum> tempForumList = new ArrayList<>();


                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Forum forum = snapshot.getValue(Forum.class);
                    forum.setId(snapshot.getKey());


                    // Only posts whose status is "active" or contains the stored country code are
                    // listed.
                    if (forum.getStatus().equals("active") || forum.getStatus().contains(Data.getCountryCode(MainActivity.this))) {
                        tempForumList.add(forum);
                    }

                }


                try {
                    // Plays the sound for every non-empty snapshot, including the first one after
                    // attaching, unless dontplaysound is set.
                    if(tempForumList.size()>0 && !dontplaysound) {
                        if (mp == null)
                        {//Notify user a new message
                            mp = MediaPlayer.create(MainActivity.this, R.raw.castor);
                        }
                            mp.start();
                    }else{
                        dontplaysound = false;
                    }
                }catch (Exception e){

                }

                try {
                    forumList.clear();

                    List<Forum> recentForum = new ArrayList<>();

                    // The query returns posts in ascending last_comment order. Walking back makes
                    // the newest first: 100, 200, 300 becomes 300, 200, 100.
                    for (int index = tempForumList.size()-1; index >=0; index --) {

                        recentForum.add(tempForumList.get(index));
                    }

                    forumList.addAll(recentForum);
                    forumAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // If refilling throws, the filtered list replaces forumList unreversed, with a
                    // new adapter bound to rvForum.
                    forumList = tempForumList;
                    forumAdapter = new ForumAdapter(MainActivity.this, forumList);
                    rvForum.setAdapter(forumAdapter);
                }



                itemProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, "Error : " + databaseError.toException().toString(), Toast.LENGTH_LONG).show();
            }
        });

        if(mypostonly==true)
        forumListener = (forumQuery = databaseReferenceForums.orderByChild("owner").equalTo(currentUser.getEmail())).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A my-posts listener ignores snapshots once the switch is off.
                if(!sw_myposts.isChecked()) {
                    itemProgressBar.setVisibility(View.GONE);
                    return;
                }


                if(dataSnapshot.getChildrenCount()>0) {
                    itemProgressBar.setVisibility(View.VISIBLE);
                }

                List<Forum> tempForumList = new ArrayList<>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Forum forum = snapshot.getValue(Forum.class);
                    forum.setId(snapshot.getKey());


                    if (forum.getStatus().equals("active") || forum.getStatus().contains(Data.getCountryCode(MainActivity.this))) {
                        tempForumList.add(forum);
                    }

                }


                try {
                    if (tempForumList.size() > 0 && !dontplaysound) {
                        if (mp == null)
                        {//Notify user a new message
                            mp = MediaPlayer.create(MainActivity.this, R.raw.castor);
                        }
                        mp.start();
                    } else {
                        dontplaysound = false;
                    }
                } catch (Exception e) {

                }

                try {
                    forumList.clear();

                    List<Forum> recentForum = new ArrayList<>();

                    for (int index = tempForumList.size() - 1; index >= 0; index--) {

                        recentForum.add(tempForumList.get(index));
                    }

                    forumList.addAll(recentForum);
                    forumAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    forumList = tempForumList;
                    forumAdapter = new ForumAdapter(MainActivity.this, forumList);
                    rvForum.setAdapter(forumAdapter);
                }


                itemProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, "Error : " + databaseError.toException().toString(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Syncs categories changed since the newest stored one and stores their images. The last
     * category triggers the feed sync once its image is stored or has failed, or at once when it
     * is not shown.
     */
    private void setupCategory() {
        // Shows stored categories at once, before any network data arrives.
        showCategories();
        DatabaseReference databaseReferenceCategories = FirebaseDatabase.getInstance().getReference("categories");

        // The newest stored modified_on. startAt includes it, so categories with that date are
        // fetched again.
        String max_modified_on = Category.MaxUpdate(this);
        // Fetch the categories changed since the last update
        databaseReferenceCategories.orderByChild("modified_on").startAt(max_modified_on).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long countImageLoaded = 0;
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference storageRef = storage.getReference();

                // Total child count. A category's position equal to it marks the last category.
                long countImageLoadedToCompare = dataSnapshot.getChildrenCount();

                //Show category loader
                if (countImageLoadedToCompare > 0) {
                    itemProgressBar.setVisibility(View.VISIBLE);
                }

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    final Category category = snapshot.getValue(Category.class);
                    category.setId(snapshot.getKey());

                    // A separate copy per iteration lets the image callbacks compare their own
                    // position. Example: with three children, only the third has 3 == 3 and starts
                    // setupFeed.
                    long countImageLoaded_tosend = countImageLoaded + 1;
                    countImageLoaded = countImageLoaded_tosend;

                    boolean shown = category.getStatus().equals("active") || category.getStatus().contains(Data.getCountryCode(MainActivity.this));
                    if (shown) {

                        // Shown categories are stored only once their image arrives. A failed
                        // download stores nothing but can still start setupFeed.
                        StorageReference imageRef = storageRef.child("images/" + category.getImageUrl());
                        imageRef.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                category.setImage(bytes);
                                try {
                                    Category.Insert(MainActivity.this, category);
                                    // The grid is refreshed after each category stored.
                                    showCategories();
                                } catch (Exception e) {
                                }


                                //Load the feeds once the last category image is stored
                                if (countImageLoaded_tosend==countImageLoadedToCompare) {
                                    setupFeed();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                if (countImageLoaded_tosend==countImageLoadedToCompare) {
                                    setupFeed();
                                }
                            }
                        });
                    } else if (category.getStatus().equals("deleted")) {
                        // Only the exact status "deleted" removes the stored category; other
                        // hidden categories are left untouched.
                        Category.Delete(MainActivity.this, "id", category.getId());
                    }
                    // When the last category is not shown, no download is pending for it, so the
                    // feed sync starts right away. An empty snapshot never starts it here.
                    if (!shown && countImageLoaded_tosend==countImageLoadedToCompare) {
                        setupFeed();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, "Error : " + databaseError.toException().toString(), Toast.LENGTH_LONG).show();
            }
        });

        // Attached to the whole "categories" node; this listener is not kept in a field.
        databaseReferenceCategories.addChildEventListener(new ChildEventListener() {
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
     * Opens the Google account picker; onActivityResult receives the result under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }



    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null feedListener means setupFeed never ran, so neither feed listener exists. The
        // child listener is removed from the plain "feeds" reference it was added to.
        if (feedListener != null) {
            feedQuery.removeEventListener(feedListener);
            FirebaseDatabase.getInstance().getReference("feeds").removeEventListener(feedChildListener);
        }
        // Removes the one forum listener left by setupForum, and then releases the sound player.
        if (forumListener != null) forumQuery.removeEventListener(forumListener);
        if (mp != null) mp.release();
    }
}
