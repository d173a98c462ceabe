/*
 * Builds one DatabaseHandler from the fixed file name and version, and keeps in bdd the writable
 * SQLiteDatabase fetched by the latest open().
 */
package ht.carloproduction.hairaddict.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's SQLite database through DatabaseHandler. Callers open, use getBdd(), then close.
 */
public class Database {
    private static final String NAME = "hairaddict.db";
    private static final int VERSION = 3;

    private DatabaseHandler handler;
    /**
     * Null until open() runs; getBdd() and close() read it as it is.
     */
    private SQLiteDatabase bdd;

    public Database(Context context) {
        handler = new DatabaseHandler(context, NAME, null, VERSION);
    }

    public void open() {
        bdd = handler.getWritableDatabase();
    }

    public void close() {
        bdd.close();
    }

    public SQLiteDatabase getBdd() {
        return bdd;
    }
}
