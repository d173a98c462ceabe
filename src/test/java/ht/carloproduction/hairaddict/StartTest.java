/*
 * Robolectric tests of the app's start: a fresh launch lands on the login screen and creates the
 * local tables; a cancelled, then a completed account pick on that screen; and the country lookup
 * and the back-end sync across two launches. The country test serves the lookup from a local HTTP
 * server, and rewrites MainActivity's lookup URL before each MainActivity is created.
 * Phone.endProcess runs after every test, and in the middle of the country test, to imitate a new
 * process.
 */
package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.google.firebase.auth.FirebaseAuth;

import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.data.Database;
import ht.carloproduction.hairaddict.model.HairAddictSetting;
import ht.carloproduction.hairaddict.view.activity.LoginActivity;
import ht.carloproduction.hairaddict.view.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Holds the storage files that Phone.storeImage writes for the country test.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() throws Exception {
        // Without this, listener registrations and the cached country of one test would carry into
        // the next.
        Phone.endProcess();
    }

    /** README's start command: prints what the launcher's first screen shows. */
    @Test
    public void launcherOpensLoginOnFreshInstall() throws Exception {
        // start is used instead of launch so the first screen is kept and can be checked for
        // finishing after back is pressed.
        Activity home = Phone.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity screen = Phone.follow(home);
        System.out.println(screen.getClass().getSimpleName() + ": " + Phone.texts(screen));
        assertTrue(screen instanceof LoginActivity);
        screen.onBackPressed();
        assertTrue(screen.isFinishing() && home.isFinishing());

        Database database = new Database(app);
        database.open();
        // sqlite_master lists every table. android_metadata is excluded because Android creates it
        // itself, and the name order keeps the expected string stable.
        Cursor cursor = database.getBdd().rawQuery("select name from sqlite_master where type = 'table' and name <> 'android_metadata' order by name", null);
        List<String> tables = new ArrayList<>();
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        database.close();
        assertEquals("[CartItem, Category, Feed, Setting]", tables.toString());
    }

    @Test
    public void signingInFromTheLoginScreenOpensHome() throws Exception {
        Activity login = Phone.launch();
        login.findViewById(R.id.sign_in_button).performClick();
        // A cancelled pick must neither start a screen nor finish the login screen.
        Phone.pick(login, null, null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.sign_in_button).performClick();
        Phone.pick(login, "marie.jean@gmail.com", "Marie Jean");
        // A completed pick is expected to finish the login screen and start the next one, which
        // follow then opens.
        assertTrue(login.isFinishing());
        Activity home = Phone.follow(login);
        assertTrue(home instanceof MainActivity);
        assertFalse(home.isFinishing());
        assertEquals("marie.jean@gmail.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(Phone.texts(home).contains("Panier (0)"));
    }

    @Test
    public void countryFoundAtStartShowsItsCategoriesAndSettingsKeepSyncing() throws Exception {
        // Port 0 lets the system choose a free port; backlog 0 uses the system default.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every request under /json gets the same answer, a country code of "HT".
                byte[] body = "{\"countryCode\":\"HT\"}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // Called before onCreate, so the private ip_url is set before the lookup that the
                // test expects onCreate to start.
                if (!(activity instanceof MainActivity)) return;
                try {
                    Field ipUrl = MainActivity.class.getDeclaredField("ip_url");
                    ipUrl.setAccessible(true);
                    ipUrl.set(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/json");
                } catch (ReflectiveOperationException e) {
                    // A missing or inaccessible field fails the test instead of leaving the real
                    // lookup URL in place.
                    throw new AssertionError(e);
                }
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        Phone.storeImage(storage.getRoot(), "images/tresses.png");
        // The category's status "*ht*" is what Data.getCountryCode is later expected to return for
        // the server's "HT", so only then does "Tresses" show up at home.
        Phone.put("categories", "tresses", Phone.map("name", "Tresses", "imageUrl", "tresses.png", "modified_on", "2020-01-02 10:00", "status", "*ht*"));
        HairAddictSetting morning = new HairAddictSetting();
        morning.setCategory("notification_morning");
        // A local setting row with only its category set, which the later settings write is
        // expected to fill in.
        HairAddictSetting.Insert(app, morning);

        // First start: the launcher's screen and the home that signing in opens both look the country up.
        Activity login = Phone.launch();
        login.findViewById(R.id.sign_in_button).performClick();
        Phone.pick(login, "marie.jean@gmail.com", "Marie Jean");
        Phone.follow(login);
        // The second answer updates the stored country, which gives it a modified_on.
        for (int wait = 0; HairAddictSetting.MaxUpdate(app).isEmpty(); wait++) {
            assertTrue("the country lookup did not answer", wait < 1000);
            Thread.sleep(10);
            // idle() runs only work that is already due, without moving the clock on as Phone.idle
            // does.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("*ht*", Data.getCountryCode(app));
        // The second start's lookup then fails at once, so that no answer comes after the test.
        server.stop(0);

        // The listeners and the in-memory country are gone, so the second launch has to rely on
        // what the first one stored.
        Phone.endProcess();
        Activity home = Phone.launch();
        assertTrue(Phone.texts(home).toString(), Phone.texts(home).contains("Tresses"));
        // Written after the second launch, so only a listener that is still registered can carry
        // it into the local settings table.
        Phone.put("settings", "notification_morning", Phone.map("contentTitle", "Rappel du matin", "contentDescription", "Un verre d'eau",
                "modified_on", "2020-01-05 08:00", "status", "active"));
        Phone.idle();
        assertEquals("Rappel du matin", HairAddictSetting.SelectByCategory(app, "notification_morning").getContentTitle());
    }
}
