/*
 * Lists the replies under one comment, showing at most five until setShowMore(true) expands the
 * list. Each row shows the sender's avatar and name, the reply with its recipient, the time, and a
 * delete control on the current user's own replies only. Taps become action codes sent to the
 * single listener given to setItemListener, and the reply list is read afresh on every bind and
 * count.
 */
package com.dorravio.sinovery.main.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.CommentReplyModel;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.utils.VMDateUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.util.List;

/**
 * 留言回复列表适配器
 */
public class CommentReplysAdapter extends RecyclerView.Adapter<CommentReplysAdapter.ReplyViewHolder> {

    private Context context;
    /**
     * Stored userId, read once at construction with 0 when none is saved, and compared with each
     * reply's fromUserId.
     */
    private int currentUserId;
    /**
     * Held as given. CommentItemView passes the comment's own replyList here.
     */
    private List<CommentReplyModel> commentReplyModels;
    // 是否打开更多
    private boolean isShowMore = false;

    /**
     * While this is null, onItemAction drops every action.
     */
    private VCommonListener listener;


    public CommentReplysAdapter(Context context, List<CommentReplyModel> commentReplyModels) {
        this.context = context;
        this.commentReplyModels = commentReplyModels;
        this.currentUserId = (int) VMSPUtil.get("userId", 0);
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_reply, parent, false);
        return new ReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {
        final CommentReplyModel reply = commentReplyModels.get(position);
        // 设置头像
        VImageLoader.loadItemAvatar(holder.itemView, reply.fromAvatar, holder.avatarView, reply.fromSex);
        holder.nameView.setText(reply.fromNickName);

        // The text reads "@nick: reply", naming the recipient before the reply.
        holder.replyView.setText("@" + reply.toNickName + ": " + reply.reply);
        holder.timeView.setText(VMDateUtil.long2DateTimeNoYear(reply.createTime));

        // Delete, action 17, is offered only on the user's own replies; a row tap raises 1 and an
        // avatar tap raises 19.
        if (currentUserId == reply.fromUserId) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemAction(17, reply);
                }
            });
        } else {
            holder.deleteLayout.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemAction(1, reply);
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemAction(19, reply);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 8 replies give a count of 5 until isShowMore is set, then 8, while 3 replies
        // give 3 either way. Positions past the count are never bound, so only the first five
        // replies show while the list is collapsed.
        if (commentReplyModels.size() <= 5 || isShowMore) {
            return commentReplyModels.size();
        } else {
            return 5;
        }
    }

    public void onItemAction(int action, Object object) {
        if (listener != null) {
            listener.onItemAction(action, object);
        }
    }

    public void setShowMore(boolean showMore) {
        isShowMore = showMore;
        // A full data-set change makes the list rebind and add the rows past the fifth.
        notifyDataSetChanged();
    }

    public void setItemListener(VCommonListener listener) {
        this.listener = listener;
    }


    /**
     * 列表 Item view holder
     */
    static class ReplyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_avatar) ImageView avatarView;
        @BindView(R.id.text_title) TextView nameView;
        @BindView(R.id.layout_comment_delete) LinearLayout deleteLayout;
        @BindView(R.id.text_reply_content) TextView replyView;
        @BindView(R.id.text_reply_time) TextView timeView;

        public ReplyViewHolder(View itemView) {
            super(itemView);

            // Fills the @BindView fields above through the ReplyViewHolder binding class.
            ButterKnife.bind(this, itemView);
        }
    }
}
