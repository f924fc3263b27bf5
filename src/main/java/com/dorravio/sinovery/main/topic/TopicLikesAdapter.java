/*
 * Shows the users who liked a topic as rows with an avatar and a nickname, inflated from
 * item_like. A tap on a row is passed to the optional VCommonListener as action 0 with that row's
 * LikeModel. The list given to the constructor is kept, not copied, and is read on every bind and
 * count.
 */
package com.dorravio.sinovery.main.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.LikeModel;
import com.solbetro.develop.library.tools.adapter.VCommonListener;

import java.util.List;

/**
 * Describe: 点赞人列表适配器
 */
public class TopicLikesAdapter extends RecyclerView.Adapter<TopicLikesAdapter.LikeViewHolder> {

    private Context context;
    /**
     * Kept by reference. getItemCount reads its size, so it must not be null, and changes the
     * caller makes to it show on later binds.
     */
    private List<LikeModel> likeModels;

    private VCommonListener listener;

    public TopicLikesAdapter(Context context, List<LikeModel> likeModels) {
        this.context = context;
        this.likeModels = likeModels;
    }

    @Override public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_like, parent, false);
        return new LikeViewHolder(view);
    }

    @Override public void onBindViewHolder(LikeViewHolder holder, int position) {
        // Declared final so the click listener can capture this row's model. A recycled view gets
        // a new listener on each bind.
        final LikeModel like = likeModels.get(position);

        holder.nameView.setText(like.nickname);

        VImageLoader.loadItemAvatar(holder.itemView, like.avatar, holder.avatarView, like.sex);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Action 0 with the LikeModel is the only event this adapter sends.
                onItemAction(0, like);
            }
        });
    }

    @Override public int getItemCount() {
        return likeModels.size();
    }

    /**
     * Does nothing until setItemListener has provided a listener.
     */
    public void onItemAction(int action, Object object) {
        if (listener != null) {
            listener.onItemAction(action, object);
        }
    }

    public void setItemListener(VCommonListener listener) {
        this.listener = listener;
    }

    /**
     * 内部类
     */
    static class LikeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_avatar)
        ImageView avatarView;
        @BindView(R.id.text_title)
        TextView nameView;

        public LikeViewHolder(View itemView) {
            super(itemView);
            // Fills the fields annotated with @BindView from itemView.
            ButterKnife.bind(this, itemView);
        }
    }
}
