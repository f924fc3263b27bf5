/*
 * Binds a list of CommentModel items to rows of CommentItemView and passes item actions from those
 * rows on to one listener set from outside. The list is held by reference, so changes its owner
 * makes show once the RecyclerView rebinds.
 */
package com.dorravio.sinovery.main.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.sinovery.main.bean.CommentModel;
import com.solbetro.develop.library.tools.adapter.VCommonListener;

import java.util.List;

/**
 * Description: 话题评论列表数据适配器
 */
public class TopicCommentsAdapter extends RecyclerView.Adapter<TopicCommentsAdapter.CommentViewHolder> {

    private Context context;

    /**
     * This is the same list instance the caller passed in, and getItemCount reads its size on each
     * call, so it must not be null.
     */
    private List<CommentModel> commentModels;

    private VCommonListener listener;

    public TopicCommentsAdapter(Context context, List<CommentModel> commentModels) {
        this.context = context;
        this.commentModels = commentModels;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row view is built with this adapter, which gives it a way to call onItemAction.
        return new CommentViewHolder(new CommentItemView(context, this));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        CommentModel comment = commentModels.get(position);
        ((CommentItemView) holder.itemView).setData(comment);
    }

    @Override
    public int getItemCount() {
        return commentModels.size();
    }

    // Item 事件监听
    public void onItemAction(int action, Object object) {
        // With no listener set, the action is silently dropped.
        if (listener != null) {
            listener.onItemAction(action, object);
        }
    }

    public void setItemListener(VCommonListener listener) {
        this.listener = listener;
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        public CommentViewHolder(View itemView) {
            super(itemView);
        }
    }

}
