/*
 * Holds one order as read from "orders": the buyer's contact and location fields, the amounts, the
 * status, the order time, and the products keyed by push key. The fields are filled one by one
 * through the setters. Within this class only convertProductsToItems fills items, so it must run
 * after setProducts before getItems shows anything.
 */
package ht.carloproduction.hairaddict.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An order of "orders", as CartItemList writes it. The id is the push key, so it is not stored.
 */
public class Cart {
    /**
     * The id comes only through setId, since it is the push key. client, email, phoneNumber and
     * address have setters but no getters here.
     */
    private String id, client, email, phoneNumber, address, messageFromSeller, status;
    private long order_time;
    private double amount, totalDiscount, longitude, latitude, accuracy;
    /**
     * Keyed by each item's push key. It may be null when the order has none, and
     * convertProductsToItems allows for that.
     */
    private Map<String, CartItem> products;
    /**
     * A list built from products and rebuilt in full by convertProductsToItems. getItems returns
     * this same list, not a copy.
     */
    private List<CartItem> items = new ArrayList<>();

    /**
     * Fills the items from the products, which are stored under their own push keys.
     */
    public void convertProductsToItems() {
        // Clearing first keeps a repeat call from adding duplicates: two products and two calls
        // still give two items, not four.
        items.clear();
        if (products != null) {
            // The items take whatever order the map's values iterate in.
            items.addAll(products.values());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getOrder_time() {
        return order_time;
    }

    public void setOrder_time(long order_time) {
        this.order_time = order_time;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public String getMessageFromSeller() {
        return messageFromSeller;
    }

    public void setMessageFromSeller(String messageFromSeller) {
        this.messageFromSeller = messageFromSeller;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setProducts(Map<String, CartItem> products) {
        this.products = products;
    }
}
