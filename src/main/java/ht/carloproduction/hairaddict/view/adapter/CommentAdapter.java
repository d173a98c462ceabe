/*
 * Adapts a list of Comment to rows of the comment_item layout, showing each author's name and
 * text. The list is held by reference, so whoever fills it must notify the adapter of changes.
 */
package ht.carloproduction.hairaddict.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.model.Comment;

import java.util.List;

/**
 * One row per comment of a feed: its author's name and its text.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder>
{
    private Context context;
    private List<Comment> commentList;

    public CommentAdapter(Context context, List<Comment> commentList)
    {
        this.context = context;
        this.commentList = commentList;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position)
    {
        Comment comment = commentList.get(position);
        // A null name or text shows as an empty view, since TextView treats null text as empty.
        holder.tv_user_name.setText(comment.getUser_name());
        holder.tv_comment.setText(comment.getComment());
    }

    @Override
    public int getItemCount()
    {
        return commentList.size();
    }

    /**
     * Finds the two text views once per inflated row. RecyclerView reuses the holder for other
     * positions, and onBindViewHolder overwrites both texts each time.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_user_name, tv_comment;

        public CommentViewHolder(View view)
        {
            super(view);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_comment = view.findViewById(R.id.tv_comment);
        }
    }
}
