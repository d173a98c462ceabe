/*
 * Lists products, held as Feed items, in a RecyclerView using the same feed_item layout as the
 * feed list. Here the second text line shows price and stock instead of a category. Binding
 * decodes the image bytes into a 100x100 thumbnail, falling back to a placeholder on failure. The
 * price is colored red at quantity 0 and dark green otherwise, and a click stores the item in
 * Data.currentFeed before opening ProductActivity or FeedActivity. The first two rows slide in
 * once, and updateItems redraws after the caller edits the held list.
 */
package ht.carloproduction.hairaddict.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.view.activity.FeedActivity;
import ht.carloproduction.hairaddict.view.activity.ProductActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Only positions 0 and 1 get the entrance animation.
     */
    private static final int ANIMATED_ITEMS_COUNT = 2;

    private Context context;
    private List<Feed> feedList;
    /**
     * Starts at -1 so position 0 animates; it only grows, so no row animates twice.
     */
    private int lastAnimatedPosition = -1;
    private int itemsCount = 0;

    public ProductAdapter(Context context)
    {
        this.context = context;
        this.feedList = new ArrayList<>();
    }

    /**
     * The caller's list is kept by reference; edit it, then call updateItems.
     */
    public ProductAdapter(Context context, List<Feed> feedList)
    {
        this.context = context;
        this.feedList = feedList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.feed_item, parent, false);
        CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(view);
        return cellFeedViewHolder;
    }

    /**
     * Starts the row one display height below its place and decelerates it to 0 over 700 ms.
     * Example: on a 1280-pixel display, row 1 starts at translationY 1280. The context must be an
     * Activity, since the height is read through its window manager.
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        runEnterAnimation(holder.itemView, position);
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
        final Feed feed = feedList.get(position);
        cellFeedViewHolder.wv_shortdescription.setText(feed.getName());
        try
        {
            // Null bytes, or undecodable data that makes decodeByteArray return null, cause a
            // throw below, and the catch shows the nophoto drawable.
            byte[] imageByte = feed.getImage();

            BitmapFactory.Options options=new BitmapFactory.Options();
            // The image is decoded at full size, then stretched to 100 by 100 without filtering,
            // whatever its aspect ratio.
            options.inSampleSize=1;
            Bitmap photo = BitmapFactory.decodeByteArray(imageByte,0,imageByte.length,options);
            cellFeedViewHolder.im_shortfeed.setImageBitmap(Bitmap.createScaledBitmap(photo, 100, 100, false));
        }
        catch (Exception e)
        {
            cellFeedViewHolder.im_shortfeed.setImageResource(R.drawable.nophoto);
        }


        // Only a quantity of exactly 0 is treated as unavailable; any other value is shown in dark
        // green.
        if(feed.getQty() == 0)
        {
            cellFeedViewHolder.tv_shorttitle.setTextColor(Color.RED);

        }
        else
        {
            cellFeedViewHolder.tv_shorttitle.setTextColor(Color.rgb(0, 100, 0));
        }

        // For example, unit price 500 with quantity 0 reads "500 HTG(Non disponible)", while
        // quantity 2 reads "500 HTG". The suffix has no leading space.
        cellFeedViewHolder.tv_shorttitle.setText(feed.getUnitPrice() + " HTG" + (feed.getQty() == 0? "(Non disponible)": ""));

        cellFeedViewHolder.shortfeed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The product reaches the next screen through the static Data.currentFeed, so it
                // must be set before startActivity.
                Data.currentFeed = feed;
                Intent intent;
                // Only categories containing "boutique" open the product screen; any other
                // category opens the feed screen.
                if(feed.getCategory().contains("boutique"))
                {
                    intent = new Intent(context, ProductActivity.class);
                }
                else
                {
                    intent = new Intent(context, FeedActivity.class);
                }
                context.startActivity(intent);
            }
        });
    }




    @Override
    public int getItemCount()
    {
        return feedList.size();
    }

    /**
     * Rebinds every row after the held list has changed in place.
     */
    public void updateItems()
    {
        notifyDataSetChanged();
    }

    /**
     * Caches the row's image, name, container and price widgets once per inflated view.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder
    {
        ImageView im_shortfeed;
        TextView wv_shortdescription;
        LinearLayout shortfeed;
        TextView tv_shorttitle;

        public CellFeedViewHolder(View view)
        {
            super(view);
            im_shortfeed = view.findViewById(R.id.im_shortfeed);
            wv_shortdescription = view.findViewById(R.id.wv_shordescription);
            shortfeed = view.findViewById(R.id.shortfeed);
            tv_shorttitle = view.findViewById(R.id.tv_shorttitle);
        }
    }

}
