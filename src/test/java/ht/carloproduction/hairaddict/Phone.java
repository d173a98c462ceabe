/*
 * Test helper that drives the app under Robolectric the way a device and its user would. start,
 * launch and follow build activities through ActivityController and keep each controller in a weak
 * map so close can later run the rest of the lifecycle. idle moves the paused main looper on by a
 * second, and most helpers call it so that posted and delayed work has run before the test
 * asserts. The back-end helpers reach private fields of the FirebaseDatabase and Query classes by
 * reflection, and endProcess resets that shared state plus the cached country code between two
 * launches.
 */
package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import ht.carloproduction.hairaddict.data.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the phone and its user: start screens, sign in, fill the back end. */
public final class Phone {
    private Phone() {
    }

    /** Starts the app as the launcher does and follows the screens it opens. */
    public static Activity launch() throws Exception {
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and start then fails with a NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(intent));
    }

    /**
     * Weak keys let destroyed activities be collected. close finds its controller only for
     * activities that went through start.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new WeakHashMap<>();

    public static Activity start(Intent intent) throws Exception {
        // The intent must name its component explicitly; an implicit intent has a null component
        // and fails here. A class that is not an Activity throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the new activity through create, start, postCreate and resume, and makes
        // it visible.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        // Idling after setup runs what onCreate or onResume posted, such as a startActivity from a
        // handler, so follow can see it.
        idle();
        return screen.get();
    }

    /** Closes a screen as the system does once it is left: paused, stopped and destroyed. */
    public static void close(Activity activity) {
        // Throws NullPointerException for an activity that start did not create or that was
        // already closed, because remove then returns null.
        screens.remove(activity).pause().stop().destroy();
        idle();
    }

    /** How many listeners the app holds on a path of the back end, as its server would count them. */
    public static int listening(String path) throws Exception {
        // Query's private path is compared with the argument split on "/", so "categories/tresses"
        // matches the list [categories, tresses]. A leading slash adds an empty first segment and
        // then never matches.
        Field at = Query.class.getDeclaredField("path");
        at.setAccessible(true);
        int count = 0;
        for (Object registration : registrations()) {
            // The field is looked up on each registration's runtime class, so registrations of any
            // class that has a query field are counted.
            Field query = registration.getClass().getDeclaredField("query");
            query.setAccessible(true);
            if (at.get(query.get(registration)).equals(Arrays.asList(path.split("/")))) count++;
        }
        return count;
    }

    public static Activity start(Class<? extends Activity> type) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The last screen of the chain that each started screen opens. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each intent is followed once.
        // Only the first intent that each screen started is followed. An intent with no component,
        // such as an implicit one, ends the chain.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = start(next);
        }
        return activity;
    }

    /** The back end's listener registrations, as its server holds them. */
    private static List<?> registrations() throws Exception {
        // listeners is an instance field of the FirebaseDatabase singleton, so clearing the
        // returned list changes what the app's database holds.
        Field listeners = FirebaseDatabase.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return (List<?>) listeners.get(FirebaseDatabase.getInstance());
    }

    /** Ends the app's process between two starts: the back end's listeners and the app's memory go. */
    public static void endProcess() throws Exception {
        // Registrations are dropped without being told, as a dead process would drop them. Without
        // this, listening would still count the previous run's listeners.
        registrations().clear();
        Field countryCode = Data.class.getDeclaredField("countryCode");
        countryCode.setAccessible(true);
        // countryCode is static, so set takes a null target. Resetting it makes the next launch
        // read the country again instead of finding it in memory.
        countryCode.set(null, null);
    }

    /** Runs what the main thread has to do in the next second, delayed work included. */
    public static void idle() {
        // Work scheduled more than one second ahead stays queued, so a helper that calls idle once
        // sees only what is due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Puts a small image at a path of the storage stand-in's folder. */
    public static byte[] storeImage(File folder, String path) throws IOException {
        // Set on every call, so the folder of the last call is the one the storage classes read.
        System.setProperty(StorageReference.FOLDER_PROPERTY, folder.getPath());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap; PNG is lossless, so the quality value of 100 has no effect on the
        // bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(folder, path);
        // For a nested path such as "images/tresses.png", this creates the images folder first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png.toByteArray());
        return png.toByteArray();
    }

    /** The account picker's answer: the picked account, or none when email is null. */
    private static Intent picked(String email, String name) {
        Intent picked = new Intent();
        // With a null email the intent carries no extras, which the GoogleSignIn class treats as a
        // cancelled picker.
        if (email != null) picked.putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
        return picked;
    }

    /** Signs in as the account picker and Google sign-in would, through the stand-ins. */
    public static void signIn(String email, String name) {
        // getResult throws when the task failed, so signIn with a null email throws instead of
        // signing in.
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(picked(email, name)).getResult();
        // The id token carries the email and name for FirebaseAuth to read back. The returned task
        // is neither awaited nor idled here.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
    }

    /** Answers the account picker that the screen has opened, as the user picking an account or cancelling. */
    public static void pick(Activity screen, String email, String name) {
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // Delivers the picker's answer to the screen's onActivityResult with the request code it
        // used. A null email gives RESULT_CANCELED and an intent without extras.
        shadowOf(screen).receiveResult(picker, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked(email, name));
        idle();
    }

    /** Writes children under a path of the back end, as its console would. */
    public static void put(String path, String key, Map<String, Object> value) {
        Map<String, Object> update = new LinkedHashMap<>();
        // The leading "/" makes the key a child path, so put("categories", "tresses", …) writes
        // categories/tresses, and updateChildren leaves the other children of categories in place.
        update.put("/" + key, value);
        FirebaseDatabase.getInstance().getReference(path).updateChildren(update);
    }

    /** What the back end holds at a path, as plain maps and values. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> read(String path) {
        final Object[] value = new Object[1];
        // The value arrives only when the listener is called during idle(). If nothing is
        // delivered, value stays null and read returns null.
        ValueEventListener reader = FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Removing the reader again keeps listening() counts limited to the app's own listeners.
        FirebaseDatabase.getInstance().getReference(path).removeEventListener(reader);
        // A value that is not a map, such as a plain string, throws ClassCastException at this
        // cast.
        return (Map<String, Object>) value[0];
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments are read as key/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, a non-String key throws
        // ClassCastException, and a repeated key keeps its first position but takes the later
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The texts that the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // The walk is depth-first, so a view's own text comes before its children's texts; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
