/*
 * Feed category held as a plain object and persisted in the Category SQLite table. Every static
 * method opens a fresh Database, runs one query or statement and closes it again. Insert works as
 * an upsert by checking Count on the id and falling back to Update. SelectAll and Select rebuild
 * objects from rows, MaxUpdate reports the largest modified_on, and getNumOfFeeds counts the Feed
 * rows that point at the category.
 */
package ht.carloproduction.hairaddict.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ht.carloproduction.hairaddict.data.Database;

import java.util.ArrayList;
import java.util.List;

public class Category {
    /**
     * status is never stored in or read from the table, so it holds only what a caller sets in
     * memory.
     */
    private String id,name,imageUrl,modified_on,status;
    private byte[] image;

    public String getStatus() {
        // A null status comes back as an empty string, so the getter never returns null.
        if(status==null) return "";
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getModified_on() {
        return modified_on;
    }

    public void setModified_on(String modified_on) {
        this.modified_on = modified_on;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public static void Insert(Context context, Category category){
        // A new id is inserted and an existing id goes to Update, so this method never attempts a
        // duplicate-key insert.
        if(Count(context, "id", category.getId()) == 0) {
            ContentValues values = new ContentValues();

            Database database = new Database(context);

            database.open();
            values.put("id", category.getId());
            values.put("imageUrl",category.getImageUrl());
            values.put("name",category.getName());
            values.put("image",category.getImage());
                // ":00" is appended, so a value ending in hours and minutes gains a seconds field;
                // Update appends it in the same way.
                values.put("modified_on", category.getModified_on()+":00");

            database.getBdd().insert("Category", null, values);

            database.close();
        }else{
            Update(context,category);
        }
    }

    public int getNumOfFeeds(Context context){
        // Counts the Feed rows whose category column equals this object's id.
        return Feed.Count(context,"category",id);
    }

    public static void Update(Context context, Category cat){
        ContentValues values=new ContentValues();

        Database database=new Database(context);
        database.open();
        values.put("imageUrl",cat.getImageUrl());
        values.put("name",cat.getName());
        values.put("image",cat.getImage());
        values.put("modified_on",cat.getModified_on()+":00");
        database.getBdd().update("Category",values,"id = ?",new String[]{cat.getId()});
        database.close();
    }

    /**
     * atr is pasted into the SQL as a column name and value is bound; count(*) always returns one
     * row, so the loop reads it once.
     */
    public static  int Count(Context context,String atr,String value){
        int count=0;
        Database database=new Database(context);
        database.open();
        String sqlQuery="select count(*) from Category where "+atr+" = ?";
        Cursor cursor=database.getBdd().rawQuery(sqlQuery,new String[]{value});
        while(cursor.moveToNext()){
            count=cursor.getInt(0);
        }
        cursor.close();
        database.close();
        return count;
    }

    public static List<Category> SelectAll(Context context){
        String sqlQuery =  "select ";

        sqlQuery =  sqlQuery  +  "id, ";
        sqlQuery =  sqlQuery  +  "name, ";
        sqlQuery =  sqlQuery  +  "imageUrl, ";
        sqlQuery =  sqlQuery  +  "image, ";
        // The row with id "boutiqueht" is excluded and the results are sorted by name; status is
        // not selected.
        sqlQuery =  sqlQuery  +  "modified_on from Category where id <> ? order by name";



        Database database=new Database(context);
        database.open();
        Cursor cursor=database.getBdd().rawQuery(sqlQuery, new String[]{"boutiqueht"});

        List<Category> categories=new ArrayList<>();
        while(cursor.moveToNext()){
            Category category=new Category();
            category.setId(cursor.getString(0));
            category.setName(cursor.getString(1));
            category.setImageUrl(cursor.getString(2));
            category.setImage(cursor.getBlob(3));

            category.setModified_on(cursor.getString(4));
            categories.add(category);
        }
        cursor.close();
        database.close();
        return categories;
    }

    public static Category Select(Context context,String id){
        String sqlQuery =  "select ";

        sqlQuery =  sqlQuery  +  "id, ";
        sqlQuery =  sqlQuery  +  "name, ";
        sqlQuery =  sqlQuery  +  "imageUrl, ";
        sqlQuery =  sqlQuery  +  "image, ";
        sqlQuery =  sqlQuery  +  "modified_on from Category where id = ?";



        Database database=new Database(context);
        database.open();
        Cursor cursor=database.getBdd().rawQuery(sqlQuery,new String[]{id});

        // A Category is returned even when no row matches: name is then "" and id, imageUrl, image
        // and modified_on stay null, so the result is never null. Because id is the primary key,
        // the loop runs at most once.
        Category category=new Category();


        category.setName("");
        while(cursor.moveToNext()){

            category.setId(cursor.getString(0));
            category.setName(cursor.getString(1));
            category.setImageUrl(cursor.getString(2));
            category.setImage(cursor.getBlob(3));

            category.setModified_on(cursor.getString(4));
        }
        cursor.close();
        database.close();
        return category;
    }

    public static String MaxUpdate(Context context){
        String value="";
        Database database=new Database(context);
        database.open();
        // modified_on is TEXT, so max compares strings character by character. An aggregate
        // without GROUP BY always returns one row, and on an empty table its value is NULL, so
        // getString returns null rather than the initial empty string.
        String sqlQuery="select max(modified_on) from Category";
        Cursor cursor=database.getBdd().rawQuery(sqlQuery,null);
        while(cursor.moveToNext()){
            value=cursor.getString(0);
        }
        cursor.close();
        database.close();
        return value;
    }

    public static void Delete(Context context, String atr, String value){
        Database database=new Database(context);
        database.open();
        // Same column-name rule as Count: atr is concatenated, value is bound, and every matching
        // row is deleted.
        database.getBdd().delete("Category",atr+" = ?",new String[]{String.valueOf(value)});
        database.close();
    }


    /**
     * These column names must match those used by Insert, Update and the select methods, which
     * read the columns by position.
     */
    public static String getScript(){
        String script;
        script = "CREATE TABLE Category(";
        script=script+"id TEXT PRIMARY KEY ,";
        script=script+"name TEXT ,";
        script=script+"imageUrl TEXT ,";
        script=script+"image BLOB ,";
        script=script+"modified_on TEXT);";
        return script;
    }


}
