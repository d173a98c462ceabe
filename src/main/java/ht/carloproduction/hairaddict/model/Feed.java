/*
 * Holds one feed item in memory and maps it to the SQLite Feed table through static methods, each
 * of which opens its own Database, runs one statement and closes it before returning. Sync code
 * can read the newest stored modified_on with MaxUpdate and pass incoming items to Insert, which
 * inserts a new id or hands an existing one to Update. Readers build Feed objects by reading the
 * same eleven selected columns at fixed cursor positions. The seen column starts NULL on insert,
 * and UpdateSeen sets it per category, which is how CountNew tells unseen rows from seen ones.
 */
package ht.carloproduction.hairaddict.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ht.carloproduction.hairaddict.data.Database;

import java.util.ArrayList;
import java.util.List;

public class Feed {

    /**
     * id is the table's primary key and the value every update and lookup matches on; status is
     * not a column, so it only lives in memory and no query fills it.
     */
    private String id, name, category, imageUrl, text, status;
    /**
     * Raw image bytes stored in the BLOB column and read back with getBlob.
     */
    private byte[] image;
    /**
     * Timestamps are kept as text, so max(modified_on) in MaxUpdate compares them as strings, not
     * as dates.
     */
    private String created_on, modified_on;
    /**
     * favorite is written through ContentValues as 1 or 0 and read back as true only when the
     * column holds 1; seen is never loaded by the select methods and is only written by
     * UpdateSeen.
     */
    private boolean favorite, seen;
    /**
     * qty is persisted, while qtyForDiscount has no column and is lost after a round trip through
     * the table.
     */
    private int qty, qtyForDiscount;
    /**
     * unitPrice maps to the REAL column; discountRate has no column and is not persisted.
     */
    private double unitPrice, discountRate;

    public int getQtyForDiscount() {
        return qtyForDiscount;
    }

    public void setQtyForDiscount(int qtyForDiscount) {
        this.qtyForDiscount = qtyForDiscount;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Builds the CREATE TABLE statement for Feed; no column has a DEFAULT, so any column an insert
     * leaves out, seen in particular, starts as NULL.
     */
    public static String getScript(){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE Feed(");
        sb.append("id TEXT PRIMARY KEY ,");
        sb.append("category TEXT ,");
        sb.append("name TEXT ,");
        sb.append("imageUrl TEXT ,");
        sb.append("text TEXT ,");
        sb.append("favorite BOOL ,");
        sb.append("seen BOOL ,");
        sb.append("image BLOB ,");
        sb.append("qty INTEGER,");
        sb.append("unitPrice REAL ,");
        sb.append("modified_on TEXT ,");
        sb.append("created_on TEXT);");

        return sb.toString();
    }

    public String getStatus() {
        // Returns "" instead of null, so callers can compare or display status without a null
        // check.
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getModified_on() {
        return modified_on;
    }

    public void setModified_on(String modified_on) {
        this.modified_on = modified_on;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "Category : " + category + "--ImageUrl : " + imageUrl +
                "--Text : " + text;
    }

    /**
     * Deletes every row whose column named by key equals id; key is concatenated into the SQL as a
     * column name and only id is bound, and a null id is bound as the text "null".
     */
    public static void Delete(Context context, String key, String id) {
        Database db = new Database(context);
        db.open();
        db.getBdd().delete("Feed", key + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Looks up one item by primary key and returns null when no row matches; only the eleven
     * selected columns are filled, so seen, status and the discount fields keep their defaults.
     */
    public static Feed SelectById(Context mContext, String feedId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("id, ");
        sb.append("category, ");
        sb.append("name, ");
        sb.append("imageUrl, ");
        sb.append("image, ");
        sb.append("favorite, ");
        sb.append("created_on, ");
        sb.append("text, ");
        sb.append("modified_on,");
        sb.append("qty,");
        sb.append("unitPrice");
        sb.append(" from Feed");
        sb.append(" where id = ?");
        String request = sb.toString();
        Database db = new Database(mContext);
        db.open();
        SQLiteDatabase bdd = db.getBdd();
        Cursor cursor = bdd.rawQuery(request, new String[]{feedId});
        Feed feed = null;
        // The id is the primary key, so at most one row comes back and the loop either leaves feed
        // null or sets it once.
        while (cursor.moveToNext()) {

            feed = new Feed();
            feed.setId(cursor.getString(0));
            feed.setCategory(cursor.getString(1));
            feed.setName(cursor.getString(2));
            feed.setImageUrl(cursor.getString(3));
            feed.setImage(cursor.getBlob(4));
            feed.setFavorite(cursor.getInt(5) == 1);
            feed.setCreated_on(cursor.getString(6));
            feed.setText(cursor.getString(7));
            feed.setModified_on(cursor.getString(8));
            feed.setQty(cursor.getInt(9));
            feed.setUnitPrice(cursor.getDouble(10));
        }
        cursor.close();
        db.close();
        return feed;
    }

    /**
     * Searches names inside the fixed 'boutiqueht' category: each criteria term other than a
     * single space adds one "name like ?" condition joined with and, so every term must appear;
     * for {"red", " ", "oil"} the query gets two conditions bound to "%red%" and "%oil%".
     */
    public static List<Feed> SelectProduitByCriteriaAt(Context mContext, String[] criteria, int offset, int limit) {
        String sqlCriteria = "";
        List<String> args = new ArrayList<>();
        for (String cri : criteria) {
            // Entries equal to exactly one space are skipped; an empty string is kept and its
            // pattern "%%" matches any non-null name, and a null entry throws
            // NullPointerException.
            if (!cri.equals(" ")) {
                sqlCriteria += " and name like ? ";
                args.add("%" + cri + "%");
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("id, ");
        sb.append("category, ");
        sb.append("name, ");
        sb.append("imageUrl, ");
        sb.append("image, ");
        sb.append("favorite, ");
        sb.append("created_on, ");
        sb.append("text, ");
        sb.append("modified_on,");
        sb.append("qty,");
        sb.append("unitPrice");
        sb.append(" from Feed");
        // The category is a literal in the SQL, so this search never returns rows from other
        // categories.
        sb.append(" where category = 'boutiqueht' ");
        sb.append(sqlCriteria);
        sb.append(" order by ");
        sb.append("created_on desc");
        // limit and offset are appended as numbers; with offset 20 and limit 10 the query returns
        // the 21st to 30th rows in newest-created_on-first order.
        sb.append(" limit ");
        sb.append(limit);
        sb.append(" offset ");
        sb.append(offset);
        String request = sb.toString();
        // Logs the SQL at error level with ? placeholders, so the bound search terms do not appear
        // in the log.
        Log.e("query", request);

        Database db = new Database(mContext);
        db.open();
        Cursor cursor = db.getBdd().rawQuery(request, args.toArray(new String[0]));
        List<Feed> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Feed feed = new Feed();
            feed.setId(cursor.getString(0));
            feed.setCategory(cursor.getString(1));
            feed.setName(cursor.getString(2));
            feed.setImageUrl(cursor.getString(3));
            feed.setImage(cursor.getBlob(4));
            feed.setFavorite(cursor.getInt(5) == 1);
            feed.setCreated_on(cursor.getString(6));
            feed.setText(cursor.getString(7));
            feed.setModified_on(cursor.getString(8));
            feed.setQty(cursor.getInt(9));
            feed.setUnitPrice(cursor.getDouble(10));
            result.add(feed);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Returns one page of a single category, newest created_on first, with the category bound as a
     * parameter; an unknown category yields an empty list.
     */
    public static List<Feed> SelectByCategoryAt(Context mContext, String category, int offset, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("id, ");
        sb.append("category, ");
        sb.append("name, ");
        sb.append("imageUrl, ");
        sb.append("image, ");
        sb.append("favorite, ");
        sb.append("created_on, ");
        sb.append("text, ");
        sb.append("modified_on,");
        sb.append("qty,");
        sb.append("unitPrice");
        sb.append(" from Feed");
        sb.append(" where category = ?");
        sb.append(" order by ");
        sb.append("created_on desc");
        sb.append(" limit ");
        sb.append(limit);
        sb.append(" offset ");
        sb.append(offset);
        String request = sb.toString();
        Database db = new Database(mContext);
        db.open();
        Cursor cursor = db.getBdd().rawQuery(request, new String[]{category});
        List<Feed> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Feed feed = new Feed();
            feed.setId(cursor.getString(0));
            feed.setCategory(cursor.getString(1));
            feed.setName(cursor.getString(2));
            feed.setImageUrl(cursor.getString(3));
            feed.setImage(cursor.getBlob(4));
            feed.setFavorite(cursor.getInt(5) == 1);
            feed.setCreated_on(cursor.getString(6));
            feed.setText(cursor.getString(7));
            feed.setModified_on(cursor.getString(8));
            feed.setQty(cursor.getInt(9));
            feed.setUnitPrice(cursor.getDouble(10));
            result.add(feed);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * The where text is inserted into the SQL verbatim with no bound arguments, so the caller must
     * pass a complete condition with any literals already quoted; results are ordered by id
     * descending, which compares the TEXT ids as strings.
     */
    public static List<Feed> SelectWhere(Context mContext, String where) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("id, ");
        sb.append("category, ");
        sb.append("name, ");
        sb.append("imageUrl, ");
        sb.append("image, ");
        sb.append("favorite, ");
        sb.append("created_on, ");
        sb.append("text, ");
        sb.append("modified_on,");
        sb.append("qty,");
        sb.append("unitPrice");
        sb.append(" from Feed");
        sb.append(" where ");
        sb.append(where);
        sb.append(" order by ");
        sb.append("id desc");
        String request = sb.toString();
        Database db = new Database(mContext);
        db.open();
        Cursor cursor = db.getBdd().rawQuery(request, null);
        List<Feed> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Feed feed = new Feed();
            feed.setId(cursor.getString(0));
            feed.setCategory(cursor.getString(1));
            feed.setName(cursor.getString(2));
            feed.setImageUrl(cursor.getString(3));
            feed.setImage(cursor.getBlob(4));
            feed.setFavorite(cursor.getInt(5) == 1);
            feed.setCreated_on(cursor.getString(6));
            feed.setText(cursor.getString(7));
            feed.setModified_on(cursor.getString(8));
            feed.setQty(cursor.getInt(9));
            feed.setUnitPrice(cursor.getDouble(10));
            result.add(feed);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Same term handling as SelectProduitByCriteriaAt but matched against the text column and
     * across all categories.
     */
    public static List<Feed> SelectByCriteriaAt(Context mContext, String[] criteria, int offset, int limit) {
        String sqlCriteria = "";
        List<String> args = new ArrayList<>();
        for (String cri : criteria) {
            if (!cri.equals(" ")) {
                sqlCriteria += " and text like ? ";
                args.add("%" + cri + "%");
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("id, ");
        sb.append("category, ");
        sb.append("name, ");
        sb.append("imageUrl, ");
        sb.append("image, ");
        sb.append("favorite, ");
        sb.append("created_on, ");
        sb.append("text, ");
        sb.append("modified_on,");
        sb.append("qty,");
        sb.append("unitPrice");
        sb.append(" from Feed");
        // The always-true 1=1 lets every term append " and ..." without a first-condition special
        // case, and with no terms the query returns every row.
        sb.append(" where 1=1");
        sb.append(sqlCriteria);
        sb.append(" order by ");
        sb.append("created_on desc");
        sb.append(" limit ");
        sb.append(limit);
        sb.append(" offset ");
        sb.append(offset);
        String request = sb.toString();
        Log.e("query", request);
        Database db = new Database(mContext);
        db.open();
        Cursor cursor = db.getBdd().rawQuery(request, args.toArray(new String[0]));
        List<Feed> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Feed feed = new Feed();
            feed.setId(cursor.getString(0));
            feed.setCategory(cursor.getString(1));
            feed.setName(cursor.getString(2));
            feed.setImageUrl(cursor.getString(3));
            feed.setImage(cursor.getBlob(4));
            feed.setFavorite(cursor.getInt(5) == 1);
            feed.setCreated_on(cursor.getString(6));
            feed.setText(cursor.getString(7));
            feed.setModified_on(cursor.getString(8));
            feed.setQty(cursor.getInt(9));
            feed.setUnitPrice(cursor.getDouble(10));
            result.add(feed);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Pages through favorites, newest created_on first; the bound "1" matches the stored 1 because
     * SQLite converts the text to a number when comparing it with the BOOL column's numeric
     * affinity.
     */
    public static List<Feed> SelectFavoriteAt(Context mContext, int offset, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("id, ");
        sb.append("category, ");
        sb.append("name, ");
        sb.append("imageUrl, ");
        sb.append("image, ");
        sb.append("favorite, ");
        sb.append("created_on, ");
        sb.append("text, ");
        sb.append("modified_on,");
        sb.append("qty,");
        sb.append("unitPrice");
        sb.append(" from Feed");
        sb.append(" where favorite = ?");
        sb.append(" order by ");
        sb.append("created_on desc");
        sb.append(" limit ");
        sb.append(limit);
        sb.append(" offset ");
        sb.append(offset);
        String request = sb.toString();
        Database db = new Database(mContext);
        db.open();
        Cursor cursor = db.getBdd().rawQuery(request, new String[]{"1"});
        List<Feed> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            Feed feed = new Feed();
            feed.setId(cursor.getString(0));
            feed.setCategory(cursor.getString(1));
            feed.setName(cursor.getString(2));
            feed.setImageUrl(cursor.getString(3));
            feed.setImage(cursor.getBlob(4));
            feed.setFavorite(cursor.getInt(5) == 1);
            feed.setCreated_on(cursor.getString(6));
            feed.setText(cursor.getString(7));
            feed.setModified_on(cursor.getString(8));
            feed.setQty(cursor.getInt(9));
            feed.setUnitPrice(cursor.getDouble(10));
            result.add(feed);
        }
        cursor.close();
        db.close();
        return result;
    }


    /**
     * Counts rows whose column named by key equals value; key is concatenated into the SQL, so it
     * must be a real column name.
     */
    public static int Count(Context context, String key, String value) {
        Database db = new Database(context);
        db.open();
        Cursor cursor = db.getBdd().
                rawQuery("select count(*) from Feed where " +
                        key + " = ?", new String[]{value});
        int count = 0;

        // count(*) always returns exactly one row, so the loop runs once and count gets the total,
        // 0 when nothing matches.
        while (cursor.moveToNext())
            count = cursor.getInt(0);

        cursor.close();
        db.close();
        return count;
    }

    /**
     * Counts rows in the filter that were never marked seen: Insert leaves seen NULL and
     * UpdateSeen sets it to 1 for a whole category, after which this returns 0 for that category.
     */
    public static int CountNew(Context context, String key, String value) {
        Database db = new Database(context);
        db.open();
        Cursor cursor = db.getBdd().
                rawQuery("select count(*) from Feed where seen is null and " + key + " = ?",
                        new String[]{value});
        int count = 0;

        while (cursor.moveToNext())
            count = cursor.getInt(0);

        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns the largest modified_on as text, over all rows when category is "all" and otherwise
     * within that category; the arguments switch to null in the "all" case so the placeholder
     * count matches.
     */
    public static String MaxUpdate(Context context, String category) {
        Database db = new Database(context);
        db.open();
        String where = " where 1 = 1 ";
        String query = "select max(modified_on) from Feed";
        where += category.equals("all") ? "" : "and category = ?";
        Cursor cursor = db.getBdd().
                rawQuery(query + where, category.equals("all") ? null : new String[]{category});
        String value = "";

        // An aggregate query always yields one row, so the "" default is replaced, and by null
        // when no row matches.
        while (cursor.moveToNext())
            value = cursor.getString(0);

        cursor.close();
        db.close();
        return value;
    }

    /**
     * Inserts the item when no row has its id yet, otherwise delegates to Update; the check and
     * the write use separate connections.
     */
    public static void Insert(Context context, Feed feed) {
        if (Count(context, "id", feed.getId()) == 0) {
            ContentValues contentValues = new ContentValues();
            Database db = new Database(context);
            db.open();
            contentValues.put("id", feed.getId());
            contentValues.put("category", feed.getCategory());
            contentValues.put("imageUrl", feed.getImageUrl());
            contentValues.put("name", feed.getName());
            // A boolean put into ContentValues is stored as 1 or 0; seen is not written, so a
            // fresh row stays NULL and counts as new in CountNew.
            contentValues.put("favorite", feed.isFavorite());
            contentValues.put("image", feed.getImage());
            contentValues.put("text", feed.getText());
            contentValues.put("created_on", feed.getCreated_on());
            // ":00" is appended to whatever string is given, so a null modified_on is stored as
            // "null:00".
            contentValues.put("modified_on", feed.getModified_on() + ":00");
            contentValues.put("unitPrice", feed.getUnitPrice());
            contentValues.put("qty", feed.getQty());
            db.getBdd().insert("Feed", null, contentValues);
            db.close();
        } else
            Update(context, feed);
    }

    /**
     * Overwrites the content columns of the row with this id but leaves favorite and seen alone,
     * so re-syncing an item keeps the user's favorite mark and its seen state.
     */
    public static void Update(Context context, Feed feed) {
        ContentValues contentValues = new ContentValues();
        Database db = new Database(context);
        db.open();
        contentValues.put("category", feed.getCategory());
        contentValues.put("imageUrl", feed.getImageUrl());
        contentValues.put("name", feed.getName());
        contentValues.put("image", feed.getImage());
        contentValues.put("text", feed.getText());
        contentValues.put("created_on", feed.getCreated_on());
        contentValues.put("modified_on", feed.getModified_on() + ":00");
        contentValues.put("unitPrice", feed.getUnitPrice());
        contentValues.put("qty", feed.getQty());
        db.getBdd().
                update("Feed", contentValues,
                        "id = ?", new String[]{feed.getId()});
        db.close();
    }

    /**
     * Writes only the favorite flag, touching no other column of the row.
     */
    public static void UpdateFavorite(Context context, Feed feed) {
        ContentValues contentValues = new ContentValues();
        Database db = new Database(context);
        db.open();
        contentValues.put("favorite", feed.isFavorite());
        db.getBdd().
                update("Feed", contentValues,
                        "id = ?", new String[]{feed.getId()});
        db.close();
    }

    /**
     * Marks every row of the category as seen in a single update, including rows that were already
     * seen.
     */
    public static void UpdateSeen(Context context, String category) {
        ContentValues contentValues = new ContentValues();
        Database db = new Database(context);
        db.open();
        contentValues.put("seen", 1);
        db.getBdd().
                update("Feed", contentValues,
                        "category = ?", new String[]{category});
        db.close();
    }

}
