/*
 * Shopping-cart line item that is both an in-memory value and the access point for the CartItem
 * SQLite table. Each static method opens its own Database, runs one statement through getBdd and
 * closes it, so no connection is held between calls. Rows are keyed by id: Insert adds a row,
 * Update rewrites an existing one, and selectAll rebuilds objects from every row.
 */
package ht.carloproduction.hairaddict.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ht.carloproduction.hairaddict.data.Database;

import java.util.ArrayList;
import java.util.List;

public class CartItem {
    private String id;
    private double unitPrice;
    private String name;
    private int qty;
    /**
     * discountRate and qtyForDiscount live only in memory because the table has no columns for
     * them, so objects read back by selectAll carry 0 for both.
     */
    private double discountRate;
    private int qtyForDiscount;



    /**
     * Uses only unitPrice and qty, so 2.5 × 4 gives 10.0 and the discount fields play no part.
     */
    public double totalPrice(){
        return unitPrice*qty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    public int getQtyForDiscount() {
        return qtyForDiscount;
    }

    public void setQtyForDiscount(int qtyForDiscount) {
        this.qtyForDiscount = qtyForDiscount;
    }

    public static String getScript(){
        String script;
        script = "CREATE TABLE CartItem(";
        script=script+"id TEXT PRIMARY KEY ,";
        script=script+"name TEXT ,";
        script=script+"unitPrice REAL,";
        script=script+"qty INTEGER)";
        return script;
    }
    /**
     * atr is concatenated into the WHERE clause as a column name, while value is bound as a
     * parameter, so atr must name a column of the table. Every matching row is removed.
     */
    public static void Delete(Context context, String atr, String value){
        Database database=new Database(context);
        database.open();
        database.getBdd().delete("CartItem",atr+" = ?",new String[]{String.valueOf(value)});
        database.close();
    }

    /**
     * count(*) always yields exactly one row, so the loop reads it once; 0 means that no row has
     * that value.
     */
    public static  int Count(Context context,String atr,String value){
        int count=0;
        Database database=new Database(context);
        database.open();
        String sqlQuery="select count(*) from CartItem where "+atr+" = ?";
        Cursor cursor=database.getBdd().rawQuery(sqlQuery,new String[]{value});
        while(cursor.moveToNext()){
            count=cursor.getInt(0);
        }
        cursor.close();
        database.close();
        return count;
    }

    public static void DeleteAll(Context context){
        Database database=new Database(context);
        database.open();
        // Removes the rows whose qty is above zero; rows with qty 0 or below stay in place.
        database.getBdd().delete("CartItem","qty > ?",new String[]{"0"});
        database.close();
    }


    /**
     * Column indexes 0 to 3 below follow the select order id, name, qty, unitPrice. With no ORDER
     * BY the list follows SQLite's row order, and an empty table gives an empty list.
     */
    public static List<CartItem> selectAll(Context context){
        String sqlQuery =  "select ";

        sqlQuery =  sqlQuery+  "id, ";
        sqlQuery =  sqlQuery  +  "name,";
        sqlQuery =  sqlQuery  +  "qty,";
        sqlQuery =  sqlQuery  +  "unitPrice from CartItem";



        Database database=new Database(context);
        database.open();
        Cursor cursor=database.getBdd().rawQuery(sqlQuery, null);

        List<CartItem> cartItems=new ArrayList<>();
        while(cursor.moveToNext()){
            CartItem cartItem=new CartItem();
            cartItem.setId(cursor.getString(0));
            cartItem.setName(cursor.getString(1));
            cartItem.setQty(cursor.getInt(2));
            cartItem.setUnitPrice(cursor.getDouble(3));
            cartItems.add(cartItem);
        }
        cursor.close();
        database.close();
        return cartItems;
    }

    public static void Update(Context context,CartItem cartItem){
        ContentValues values=new ContentValues();
        Database database=new Database(context);
        database.open();
        values.put("name",cartItem.getName());
        values.put("qty",cartItem.getQty());
        values.put("unitPrice",cartItem.getUnitPrice());
        // Matches on id, which is never rewritten; if no row has that id, nothing is written.
        database.getBdd().update("CartItem",values,"id = ?",new String[]{cartItem.getId()});
        database.close();
    }



    public static void Insert(Context context,CartItem cartItem){
        ContentValues values=new ContentValues();
        Database database=new Database(context);
        database.open();
        values.put("id",cartItem.getId());
        values.put("name",cartItem.getName());
        values.put("qty",cartItem.getQty());
        values.put("unitPrice",cartItem.getUnitPrice());
        // id is the primary key, so inserting an existing id makes SQLiteDatabase.insert return -1
        // instead of throwing; Category.Insert shows the Count-then-Update pattern for that case.
        database.getBdd().insert("CartItem",null,values);
        database.close();
    }
}
