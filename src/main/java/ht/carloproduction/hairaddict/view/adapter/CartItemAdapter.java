/*
 * Adapts a list of CartItem to rows of the cart_item layout. The list is held by reference, so
 * whoever owns it updates it and then notifies this adapter.
 */
package ht.carloproduction.hairaddict.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.model.CartItem;

import java.util.List;

/**
 * One row per cart item: its name, then quantity, unit price and line total.
 */
public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.CartItemViewHolder>
{
    private Context context;
    private List<CartItem> cartItems;

    public CartItemAdapter(Context context, List<CartItem> cartItems)
    {
        this.context = context;
        this.cartItems = cartItems;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.cart_item, parent, false);
        return new CartItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder holder, int position)
    {
        CartItem cartItem = cartItems.get(position);
        holder.tv_name.setText(cartItem.getName());
        // The numbers print as Java prints them. Quantity 2 at price 12.5 shows "2 x 12.5 HTG = "
        // followed by whatever totalPrice returns; the total is not recomputed here. A whole
        // double price prints with ".0", as in 300.0.
        holder.tv_detail.setText(cartItem.getQty() + " x " + cartItem.getUnitPrice() + " HTG = " + cartItem.totalPrice() + " HTG");
    }

    @Override
    public int getItemCount()
    {
        return cartItems.size();
    }

    /**
     * Looks up the two text views once per inflated row, so later binds don't search the layout
     * again.
     */
    public static class CartItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_name, tv_detail;

        public CartItemViewHolder(View view)
        {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_detail = view.findViewById(R.id.tv_detail);
        }
    }
}
