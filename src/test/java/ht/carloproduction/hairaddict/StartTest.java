package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.database.Cursor;

import com.google.firebase.auth.FirebaseAuth;

import ht.carloproduction.hairaddict.data.Database;
import ht.carloproduction.hairaddict.view.activity.LoginActivity;
import ht.carloproduction.hairaddict.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** README's start command: prints what the launcher's first screen shows. */
    @Test
    public void launcherOpensLoginOnFreshInstall() throws Exception {
        Activity screen = Phone.launch();
        System.out.println(screen.getClass().getSimpleName() + ": " + Phone.texts(screen));
        assertTrue(screen instanceof LoginActivity);

        Database database = new Database(RuntimeEnvironment.getApplication());
        database.open();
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
        Phone.pick(login, null, null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.sign_in_button).performClick();
        Phone.pick(login, "marie.jean@gmail.com", "Marie Jean");
        assertTrue(login.isFinishing());
        Activity home = Phone.follow(login);
        assertTrue(home instanceof MainActivity);
        assertFalse(home.isFinishing());
        assertEquals("marie.jean@gmail.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(Phone.texts(home).contains("Panier (0)"));
    }
}
