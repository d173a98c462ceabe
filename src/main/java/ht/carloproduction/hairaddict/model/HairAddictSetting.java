/*
 * Holds one settings entry and maps it to the SQLite Setting table, keyed by category, through
 * static methods that each open their own Database, run one statement and close it. Insert creates
 * a row with an empty modified_on, Update refreshes title, description and modified_on, MaxUpdate
 * reports the newest modified_on and SelectByCategory reads the title and description back.
 */
package ht.carloproduction.hairaddict.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ht.carloproduction.hairaddict.data.Database;

public class HairAddictSetting {

    /**
     * status has no column in the Setting table, so it is never saved or loaded.
     */
    String category, contentTitle, contentDescription;
    String created_on, modified_on, status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getModified_on() {
        return modified_on;
    }

    public void setModified_on(String modified_on) {
        this.modified_on = modified_on;
    }

    /**
     * Builds the CREATE TABLE statement for Setting with category as the primary key, so each
     * category can hold only one row.
     */
    public static String getScript(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE Setting(");
        sb.append("category TEXT PRIMARY KEY,");
        sb.append("contentTitle TEXT ,");
        sb.append("contentDescription TEXT ,");
        sb.append("modified_on TEXT ,");
        sb.append("created_on TEXT);");

        return sb.toString();
    }

    /**
     * Plain insert with no existence check; when the category already exists,
     * SQLiteDatabase.insert fails and returns -1, which is ignored, and created_on is never
     * written.
     */
    public static void Insert(Context context, HairAddictSetting setting) {
            ContentValues   contentValues = new ContentValues();
            Database db = new Database(context);
            db.open();
        contentValues.put("category", setting.getCategory());
        contentValues.put("contentTitle", setting.getContentTitle());
        contentValues.put("contentDescription", setting.getContentDescription());
        // An empty string sorts below every non-empty text value, so a freshly inserted row does
        // not raise MaxUpdate's result.
        contentValues.put("modified_on", "");
        db.getBdd().insert("Setting", null, contentValues);
        db.close();
    }

    /**
     * Returns the largest modified_on across all settings as text; because max() always yields one
     * row, an empty table returns null rather than "".
     */
    public static String MaxUpdate(Context context) {
        Database db = new Database(context);
        db.open();
        String query = "select max(modified_on) from Setting";
        Cursor cursor = db.getBdd().
                rawQuery(query, null);
        String value = "";

        while (cursor.moveToNext())
            value = cursor.getString(0);

        cursor.close();
        db.close();
        return value;
    }

    public static void Update(Context context, HairAddictSetting setting) {
        ContentValues contentValues = new ContentValues();
        Database db = new Database(context);
        db.open();
        contentValues.put("contentDescription", setting.getContentDescription());
        contentValues.put("contentTitle", setting.getContentTitle());
        // ":00" is appended to the given value, so a null modified_on is stored as "null:00".
        contentValues.put("modified_on", setting.getModified_on() + ":00");
        db.getBdd().
                update("Setting", contentValues,
                        "category = ?", new String[]{setting.getCategory()});
        db.close();
    }

    /**
     * Returns a setting holding only title and description, or null when the category has no row;
     * the category field on the result is left unset.
     */
    public static HairAddictSetting SelectByCategory(Context context, String category) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("contentTitle, ");
        sb.append("contentDescription");
        sb.append(" from Setting");
        sb.append(" where category = ?");
        String request = sb.toString();
        Database db = new Database(context);
        db.open();
        Cursor cursor = db.getBdd().rawQuery(request, new String[]{category});
        HairAddictSetting result = null;
        while (cursor.moveToNext()) {
           result = new HairAddictSetting();
            result.setContentTitle(cursor.getString(0));
            result.setContentDescription(cursor.getString(1));
        }
        cursor.close();
        db.close();
        return result;
    }


}
