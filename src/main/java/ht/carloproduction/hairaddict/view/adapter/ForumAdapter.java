/*
 * Lists Forum entries in a RecyclerView using the forum_item layout, with each title and a
 * description cut to 80 characters. A tap on the row container or on the description stores the
 * forum in Data.currentForum and opens ForumActivity with an extra naming the caller. Only a tap
 * on the description also increments Data.totalclic. The first two rows get a one-time slide-in
 * tracked by lastAnimatedPosition, and updateItems redraws after the caller edits the held list.
 */
package ht.carloproduction.hairaddict.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;
import ht.carloproduction.hairaddict.model.Forum;
import ht.carloproduction.hairaddict.view.activity.ForumActivity;

import java.util.ArrayList;
import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Only positions 0 and 1 receive the entrance animation.
     */
    private static final int ANIMATED_ITEMS_COUNT = 2;

    private Context context;
    private List<Forum> forumList;
    /**
     * Starts at -1 so position 0 animates on its first bind; it never decreases, so each of the
     * first rows animates only once.
     */
    private int lastAnimatedPosition = -1;
    private int itemsCount = 0;


    public ForumAdapter(Context context)
    {
        this.context = context;
        this.forumList = new ArrayList<>();
    }

    /**
     * The list is kept by reference, not copied.
     */
    public ForumAdapter(Context context, List<Forum> forumList)
    {
        this.context = context;
        this.forumList = forumList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.forum_item, parent, false);
        CellForumViewHolder cellForumViewHolder = new CellForumViewHolder(view);
        return cellForumViewHolder;
    }

    /**
     * Offsets the row by the full display height and eases it back to 0 over 700 ms; positions at
     * or past ANIMATED_ITEMS_COUNT return at once. The context must be an Activity, because the
     * height comes from its window manager.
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
        CellForumViewHolder cellForumViewHolder = (CellForumViewHolder) holder;
        final Forum forum = forumList.get(position);
        // The description must not be null, since its length is read.
        String description = forum.getDescription();
        String descriptionString;
        // Descriptions over 80 characters keep their first 80 and gain "...". For example, a
        // 120-character text shows as 83 characters, while one of exactly 80 is shown whole.
        if(description.length() > 80)
        {
            descriptionString = forum.getDescription().substring(0, 80) + "...";
        }
        else
        {
            descriptionString = description;
        }

        cellForumViewHolder.tv_title.setText(forum.getTitle());
        cellForumViewHolder.tv_description.setText(descriptionString);

        cellForumViewHolder.placeholder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callActivity(forum);
            }
        });

        // The description has its own listener, so a tap there counts toward Data.totalclic before
        // opening the same screen as the container tap.
        cellForumViewHolder.tv_description.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The empty catch means an exception from the counter never prevents the
                // navigation that follows.
                try{
                    Data.totalclic++;
                }
                catch (Exception ex){}
                callActivity(forum);
            }
        });
    }


    /**
     * Shared navigation for both taps. The forum travels through the static Data.currentForum,
     * which must be set before ForumActivity starts. The "activityToCall" extra carries
     * "MainActivity" to the opened screen.
     */
    private void callActivity(Forum currentForum)
    {
        Data.currentForum = currentForum;
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra("activityToCall", "MainActivity");
        context.startActivity(intent);
    }

    @Override
    public int getItemCount()
    {
        return forumList.size();
    }

    /**
     * Call after changing the held list in place; every row is rebound.
     */
    public void updateItems()
    {
        notifyDataSetChanged();
    }

    public static class CellForumViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_description;
        TextView tv_title;
        RelativeLayout placeholder;

        public CellForumViewHolder(View view)
        {
            super(view);
            tv_description = view.findViewById(R.id.tv_description);
            tv_title = view.findViewById(R.id.tv_title);
            placeholder = view.findViewById(R.id.placeholder);
        }
    }

}
