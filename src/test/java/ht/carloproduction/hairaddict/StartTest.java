package ht.carloproduction.hairaddict;

import android.app.Activity;
import android.database.Cursor;

import ht.carloproduction.hairaddict.data.Database;
import ht.carloproduction.hairaddict.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
