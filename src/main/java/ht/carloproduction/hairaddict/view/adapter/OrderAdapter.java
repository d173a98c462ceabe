/*
 * Shows orders, held as Cart objects, in a RecyclerView. Each row renders an HTML receipt in a
 * WebView with item lines, an optional discount line, the total and the seller's message. The
 * order's status decides the button: "inactive" shows reactivate and "active" shows cancel. Either
 * button writes a new status and seller message to the order's node under "orders/<id>" in
 * Firebase Realtime Database, then restarts OrdersActivity so the list is rebuilt. The first two
 * rows slide in once, and updateItems redraws after the caller edits the held list.
 */
package ht.carloproduction.hairaddict.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.Cart;
import ht.carloproduction.hairaddict.model.CartItem;
import ht.carloproduction.hairaddict.model.Forum;
import ht.carloproduction.hairaddict.util.Util;
import ht.carloproduction.hairaddict.view.activity.ForumActivity;
import ht.carloproduction.hairaddict.view.activity.OrdersActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Only positions 0 and 1 are animated on entry.
     */
    private static final int ANIMATED_ITEMS_COUNT = 2;

    private Context context;
    private List<Cart> orders;
    /**
     * -1 lets position 0 animate; the value only increases, so each of the first rows animates
     * once for the adapter's life.
     */
    private int lastAnimatedPosition = -1;
    private int itemsCount = 0;


    public OrderAdapter(Context context)
    {
        this.context = context;
        this.orders = new ArrayList<>();
    }

    /**
     * The orders list is held by reference, not copied.
     */
    public OrderAdapter(Context context, List<Cart> orders)
    {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.order_item, parent, false);
        CellOrderViewHolder cellOrderViewHolder = new CellOrderViewHolder(view);
        return cellOrderViewHolder;
    }

    /**
     * Moves the row down by the display's pixel height and eases it back to 0 over 700 ms; it is
     * skipped for positions at or past ANIMATED_ITEMS_COUNT. The context must be an Activity for
     * the display lookup.
     */
    private void runEnterAnimation(View view, int position)
    {
        if (position >= ANIMATED_ITEMS_COUNT)
        {
            return;
        }

        if (position > lastAnimatedPosition)
        {
            lastAnimatedPosition = position;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int h = displayMetrics.heightPixels;

            view.setTranslationY(h);
            view.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(700)
                    .start();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        runEnterAnimation(holder.itemView, position);
        final CellOrderViewHolder cellOrderViewHolder = (CellOrderViewHolder) holder;
        final Cart order = orders.get(position);
        String html = getHtmlFromOrder(order);
        // With a null base URL, the receipt is loaded from inline data alone; its styles are
        // embedded in the head, so it needs no outside resources.
        cellOrderViewHolder.webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
        // A row bound again shows only the button that the order's status calls for.
        cellOrderViewHolder.bt_activateorder.setVisibility(View.GONE);
        cellOrderViewHolder.bt_cancel.setVisibility(View.GONE);
        // Statuses other than these two leave both buttons hidden. equals is called on the status
        // itself, so the status must not be null.
        if(order.getStatus().equals("inactive")) {
            cellOrderViewHolder.bt_activateorder.setVisibility(View.VISIBLE);
        }
        if(order.getStatus().equals("active")) {
            cellOrderViewHolder.bt_cancel.setVisibility(View.VISIBLE);
        }

        // A tap on the receipt rebuilds and reloads its HTML from the same Cart object, so any
        // changes made to that object since binding appear.
        cellOrderViewHolder.webView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String html = getHtmlFromOrder(order);
                cellOrderViewHolder.webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);
            }
        });

        cellOrderViewHolder.bt_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel(order, cellOrderViewHolder.bt_cancel);
            }
        });

        cellOrderViewHolder.bt_activateorder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reactivate(order, cellOrderViewHolder.bt_activateorder);
            }
        });
    }

    /**
     * Paths starting with "/" are relative to the order node, so updateChildren changes only
     * status and messageFromSeller and leaves the order's other fields as they were. The two
     * writes are separate calls, and the screen restarts without waiting for them to complete.
     */
    private void cancel(Cart order, Button bt_cancel)
    {
        DatabaseReference ordersRef = FirebaseDatabase.getInstance().getReference("orders/" + order.getId());

        Map<String, Object> newOrderStatus = new HashMap<>();
        newOrderStatus.put("/status", "inactive");
        ordersRef.updateChildren(newOrderStatus);

        Map<String, Object> newMessageFromSeller = new HashMap<>();
        // The message is stored as HTML markup; getHtmlFromOrder inserts it as is, so it renders
        // as red italics.
        newMessageFromSeller.put("/messageFromSeller", "<i style='color:red'>Vous avez annulé cette commande</i>");
        ordersRef.updateChildren(newMessageFromSeller);

        bt_cancel.setVisibility(View.GONE);

        // Starting a new OrdersActivity and finishing the current one rebuilds the list from
        // scratch. The context must be an OrdersActivity for this cast.
        Intent intent = new Intent(context, OrdersActivity.class);
        context.startActivity(intent);
        ((OrdersActivity) context).finish();
    }

    /**
     * Mirrors cancel: it sets the status to "active" and a plain seller message under the same
     * order node, hides the button, then restarts OrdersActivity the same way.
     */
    private void reactivate(Cart order, Button bt_activateorder)
    {
        DatabaseReference ordersRef = FirebaseDatabase.getInstance().getReference("orders/" + order.getId());

        Map<String, Object> newOrderStatus = new HashMap<>();
        newOrderStatus.put("/status", "active");
        ordersRef.updateChildren(newOrderStatus);

        Map<String, Object> newMessageFromSeller = new HashMap<>();
        newMessageFromSeller.put("/messageFromSeller", "Votre requete est prise en compte");
        ordersRef.updateChildren(newMessageFromSeller);

        bt_activateorder.setVisibility(View.GONE);

        Intent intent = new Intent(context, OrdersActivity.class);
        context.startActivity(intent);
        ((OrdersActivity) context).finish();
    }

    /**
     * Builds only the receipt header, with the escaped order id and formatted date, using the same
     * embedded styles and an empty body.
     */
    private String getShortHtmlFromOrder(Cart order)
    {
        CharSequence date = Util.createDate(order.getOrder_time());
        String html = "<html><head><style>table, th, td {border: 1px solid black;} table{border-collapse: collapse} th {background-color: #047788;color:white} th,td {text-align: left; padding: 10px;} tr:nth-child(even) {background-color: #f2f2f2;}</style></head><body><h3 style='text-align:center;color:blue'>Order# : " + TextUtils.htmlEncode(String.valueOf(order.getId())) + "</h3><p style='text-align:right'>Date et heure(EST) : " + date + "</p><div>";
        html += "</div></body></html>";
        return  html;
    }

    /**
     * Assembles the full receipt. It starts with a header holding the HTML-escaped order id and
     * the date from Util.createDate, then adds the seller message, then a four-column table of
     * product, unit price, quantity and line total.
     */
    private String getHtmlFromOrder(Cart order)
    {
        CharSequence date = Util.createDate(order.getOrder_time());
        String bodyTable = "";

        // One row per item, with an escaped name and the unit price, quantity and their product.
        // For example, quantity 3 at unit price 250 shows 750 in the last column. Numbers are
        // appended exactly as Java prints them.
        for(CartItem item: order.getItems())
        {
            bodyTable += "<tr><td>" +
                    TextUtils.htmlEncode(String.valueOf(item.getName())) +
                    "</td><td>" +
                    item.getUnitPrice() +
                    "</td><td>" +
                    item.getQty() +
                    "</td><td>" +
                    (item.getQty() * item.getUnitPrice()) +
                    "</td></tr>";
        }



        // A discount row appears only for a nonzero total discount, and it fills only the name and
        // last columns.
        if(order.getTotalDiscount() != 0)
        {
            bodyTable += "<tr><td>" +
                    "Réduction" +
                    "</td><td>" +
                    "" +
                    "</td><td>" +
                    "" +
                    "</td><td>" +
                    (order.getTotalDiscount()) +
                    "</td></tr>";
        }

        // The total is the stored order amount; it is not recomputed from the rows above.
        bodyTable += "<tr><th colspan=3>TOTAL</th><th>" + order.getAmount() + "</th></tr>";

        // The seller message is inserted as raw HTML, unlike the escaped item names and id, so
        // markup written by cancel renders.
        String messageFromSeller = "<p><b>Message de Hair Addict :</b><br/>" + order.getMessageFromSeller() + "</p>";

        String html = "<html><head><style>table, th, td {border: 1px solid black;} table{border-collapse: collapse} th {background-color: #047788;color:white} th,td {text-align: left; padding: 10px;} tr:nth-child(even) {background-color: #f2f2f2;}</style></head><body><h3 style='text-align:center;color:blue'>Order# : " + TextUtils.htmlEncode(String.valueOf(order.getId())) + "</h3><p style='text-align:right'>Date et heure(EST) : " + date + "</p><div>";
        html += messageFromSeller;

        String thead = "<table style='width:100%'><th>Produit</th><th>Prix unitaire</th><th>Qté</th><th>Prix total</th>";
        html += thead + bodyTable + "</table>";
        html += "</div></body></html>";
        return  html;
    }

    /**
     * Stores the forum in Data.currentForum, opens ForumActivity with the caller extra, and
     * finishes the current Activity; the context must be an Activity.
     */
    private void callActivity(Forum currentForum)
    {
        Data.currentForum = currentForum;
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra("activityToCall", "MainActivity");
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    @Override
    public int getItemCount()
    {
        return orders.size();
    }

    public void updateItems()
    {
        notifyDataSetChanged();
    }

    /**
     * Caches the row's WebView and both status buttons, so they are looked up once per inflated
     * view.
     */
    public static class CellOrderViewHolder extends RecyclerView.ViewHolder
    {
        WebView webView;
        Button bt_cancel;
        Button bt_activateorder;
        RelativeLayout placeholder;

        public CellOrderViewHolder(View view)
        {
            super(view);
            bt_cancel = view.findViewById(R.id.bt_cancelorder);
            webView = view.findViewById(R.id.webView);
            placeholder = view.findViewById(R.id.placeholder);
            bt_activateorder = view.findViewById(R.id.bt_activateorder);
        }
    }

}
