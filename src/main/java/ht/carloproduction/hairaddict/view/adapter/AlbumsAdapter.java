/*
 * Binds each Category to an album card: its name, its feed count with the new ones noted, and a
 * 200 by 200 thumbnail decoded from the stored bytes. A tap sets Data.currentCategory before
 * ShoppingActivity starts, because that screen reads it in onCreate. The tap first marks the
 * category's feeds as seen, so the new count drops the next time the grid binds.
 */
package ht.carloproduction.hairaddict.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.Category;
import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.view.activity.ShoppingActivity;

import java.util.List;

/**
 * One card per category in the home grid. A tap marks the category's feeds as seen and lists them.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.CategoryViewHolder>
{
    private Context context;
    private List<Category> categoryList;

    public AlbumsAdapter(Context context, List<Category> categoryList)
    {
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.album_card, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position)
    {
        final Category category = categoryList.get(position);
        holder.title.setText(category.getName());
        // Recounted on every bind, so the label reflects the seen flags as they stand when the
        // card is drawn.
        int newFeeds = Feed.CountNew(context, "category", category.getId());
        // For example, 12 feeds with 3 new read "12 articles (3 nouveaux)"; with none new, the
        // bracket is left out.
        holder.count.setText(category.getNumOfFeeds(context) + " articles" + (newFeeds > 0 ? " (" + newFeeds + " nouveaux)" : ""));
        // Any failure falls back to the placeholder image. Null bytes are one case. Data the
        // decoder can't read is another: decodeByteArray then returns null and the scaling step
        // throws.
        try
        {
            byte[] image = category.getImage();
            Bitmap photo = BitmapFactory.decodeByteArray(image, 0, image.length);
            // The size is forced to 200 by 200 without keeping the aspect ratio, so a non-square
            // image is stretched; the false turns off filtering.
            holder.thumbnail.setImageBitmap(Bitmap.createScaledBitmap(photo, 200, 200, false));
        }
        catch (Exception e)
        {
            holder.thumbnail.setImageResource(R.drawable.nophoto);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // category is the item captured at bind time, and a new listener replaces the old
                // one on each bind, so a recycled card opens its current category.
                Data.currentCategory = category.getId();
                Feed.UpdateSeen(context, category.getId());
                context.startActivity(new Intent(context, ShoppingActivity.class));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return categoryList.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        TextView title, count;
        ImageView thumbnail;

        public CategoryViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }
}
