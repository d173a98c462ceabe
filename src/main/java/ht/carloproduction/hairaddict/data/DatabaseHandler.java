/*
 * SQLiteOpenHelper that builds the app's tables: a fresh database runs every table script, while
 * an upgrade adds only the tables that older schema versions lacked.
 */
package ht.carloproduction.hairaddict.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ht.carloproduction.hairaddict.model.CartItem;
import ht.carloproduction.hairaddict.model.Category;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.model.HairAddictSetting;

public class DatabaseHandler extends SQLiteOpenHelper {
    private Context context;
    public DatabaseHandler(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context=context;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        genererDB(db);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only oldVersion is tested, so the target version does not matter: upgrading from 1
        // creates the setting and cart tables, from 2 only the cart table, and from 3 or later
        // runs nothing.
        if(oldVersion==1){
            db.execSQL(HairAddictSetting.getScript());
            db.execSQL(CartItem.getScript());
        }
        if(oldVersion==2){
            db.execSQL(CartItem.getScript());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Called only from onCreate, so these scripts run once per new database file.
     */
    private void genererDB(SQLiteDatabase base){
        base.execSQL(Feed.getScript());
        base.execSQL(Category.getScript());
        base.execSQL(HairAddictSetting.getScript());
        base.execSQL(CartItem.getScript());
    }
}
