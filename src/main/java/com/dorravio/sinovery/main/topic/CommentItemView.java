/*
 * Row view for one topic comment: setData fills in the avatar, name, like state and counts, text,
 * time and a nested reply list from a CommentModel. Taps do no work here; each one becomes an
 * action code passed, together with the comment, to the owning TopicCommentsAdapter's
 * onItemAction. Actions from reply rows reach the same method unchanged. Each setData call resets
 * the listeners, icons and visibilities, so the view only ever reflects the comment it was last
 * given.
 */
package com.dorravio.sinovery.main.topic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.CommentModel;
import com.dorravio.sinovery.utils.VModelUtil;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.utils.VMDateUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

/**
 * 留言内容自定义 view
 */
public class CommentItemView extends LinearLayout {

    private Context context;
    /**
     * Receives every action this view raises, including those forwarded from reply rows.
     */
    private TopicCommentsAdapter adapter;
    /**
     * Comment last passed to setData. The click listeners read this field at tap time, so they
     * always act on the current comment.
     */
    private CommentModel comment;

    @BindView(R.id.img_avatar) ImageView avatarView;
    @BindView(R.id.text_title) TextView nameView;
    @BindView(R.id.layout_comment_like) LinearLayout likeCommentLayout;
    @BindView(R.id.img_comment_like) ImageView likeIconView;
    @BindView(R.id.text_comment_like) TextView likeCountView;
    @BindView(R.id.text_comment_reply) TextView replyCountView;
    @BindView(R.id.text_comment_content) TextView commentContentView;
    @BindView(R.id.layout_comment_delete) LinearLayout deleteCommentLayout;
    @BindView(R.id.text_comment_time) TextView commentTimeView;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.text_show_more) TextView showMoreView;

    /**
     * Stored userId, read once at construction with -1 when none is saved. The delete control
     * shows only when it equals the comment's userId.
     */
    private int currentUserId;
    private CommentReplysAdapter replyAdapter;

    public CommentItemView(Context context, TopicCommentsAdapter adapter) {
        super(context);

        this.context = context;
        this.adapter = adapter;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Inflating with this view as root attaches item_comment's children to this LinearLayout,
        // which lets ButterKnife bind against the view itself.
        LayoutInflater.from(context).inflate(R.layout.item_comment, this);
        // 绑定当前布局文件中的控件,使用 this 最重要
        ButterKnife.bind(this);

        // The cast expects the stored value to be an Integer.
        currentUserId = (Integer) VMSPUtil.get("userId", -1);

        // Tapping the row raises action 0 and tapping the avatar raises 19, each sent with the
        // current comment.
        setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                adapter.onItemAction(0, comment);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                adapter.onItemAction(19, comment);
            }
        });
    }

    /**
     * 填充数据
     */
    public void setData(CommentModel commentModel) {
        this.comment = commentModel;
        // 设置头像
        VImageLoader.loadItemAvatar(this, comment.avatar, avatarView, comment.sex);
        nameView.setText(comment.nickname);

        // The icon follows VModelUtil.isLike, and a tap on the like area sends action 33, leaving
        // the adapter to decide what it does.
        if (VModelUtil.isLike(comment)) {
            likeIconView.setImageResource(R.drawable.ic_like_selected);
        } else {
            likeIconView.setImageResource(R.drawable.ic_like_count);
        }
        likeCommentLayout.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                adapter.onItemAction(33, comment);
            }
        });
        // Delete, action 17, is offered only on the current user's own comments, and the control
        // is hidden on every other row.
        if (currentUserId == comment.userId) {
            deleteCommentLayout.setVisibility(VISIBLE);
            deleteCommentLayout.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    adapter.onItemAction(17, comment);
                }
            });
        } else {
            deleteCommentLayout.setVisibility(GONE);
        }
        likeCountView.setText(String.valueOf(comment.agreeNum));
        replyCountView.setText(String.valueOf(comment.replyNum));

        commentContentView.setText(comment.comment);
        commentTimeView.setText(VMDateUtil.long2DateTimeNoYear(comment.createTime));
        // With no replies, both the reply list and the show-more link are hidden. Otherwise
        // initRecyclerView decides whether the link appears.
        if (comment.replyList.size() > 0) {
            recyclerView.setVisibility(VISIBLE);
            initRecyclerView();
        } else {
            recyclerView.setVisibility(GONE);
            showMoreView.setVisibility(GONE);
        }
    }

    /**
     * 初始化列表view
     */
    public void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is built on each fill, so every bound comment starts with its replies
        // collapsed to five.
        replyAdapter = new CommentReplysAdapter(context, comment.replyList);

        recyclerView.setAdapter(replyAdapter);
        replyAdapter.setItemListener(new VCommonListener() {
            @Override public void onItemAction(int action, Object object) {
                // Reply actions 1, 17 and 19 carry a CommentReplyModel. This means actions 17 and
                // 19 reach the adapter with either a CommentModel or a CommentReplyModel.
                adapter.onItemAction(action, object);
            }
        });

        // Example: 8 replies show 5 rows plus the link; tapping the link hides it, and
        // setShowMore(true) makes the adapter report all 8. With 5 or fewer replies the link stays
        // hidden.
        if (comment.replyList.size() > 5) {
            showMoreView.setVisibility(VISIBLE);
            showMoreView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    showMoreView.setVisibility(GONE);
                    replyAdapter.setShowMore(true);
                }
            });
        } else {
            showMoreView.setVisibility(GONE);
        }
    }
}
