/*
 * Connects CommentItemView's @BindView fields to the views in its layout for ButterKnife, and
 * releases them again. The constructor looks up each id in the source view and stores the result
 * in the matching target field. unbind then nulls the same eleven fields and marks itself as used,
 * so a second call throws.
 */
package com.dorravio.sinovery.main.topic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

/**
 * 留言内容视图 viewbind
 */
public class CommentItemView_ViewBinding implements Unbinder {
    /**
     * The bound view, which becomes null once unbind has run.
     */
    private CommentItemView target;

    @UiThread
    public CommentItemView_ViewBinding(CommentItemView target) {
        // The view serves as its own source, because CommentItemView inflates its layout into
        // itself.
        this(target, target);
    }

    @UiThread
    public CommentItemView_ViewBinding(CommentItemView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when an id is missing or the view has
        // another type, so item_comment must contain every id looked up here.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'nameView'", TextView.class);

        target.likeCommentLayout = Utils.findRequiredViewAsType(source, R.id.layout_comment_like, "field 'likeCommentLayout'", LinearLayout.class);
        target.likeIconView = Utils.findRequiredViewAsType(source, R.id.img_comment_like, "field 'likeIconView'", ImageView.class);
        target.likeCountView = Utils.findRequiredViewAsType(source, R.id.text_comment_like, "field 'likeCountView'", TextView.class);
        target.replyCountView = Utils.findRequiredViewAsType(source, R.id.text_comment_reply, "field 'replyCountView'", TextView.class);
        target.commentContentView = Utils.findRequiredViewAsType(source, R.id.text_comment_content, "field 'commentContentView'", TextView.class);

        target.deleteCommentLayout = Utils.findRequiredViewAsType(source, R.id.layout_comment_delete, "field 'deleteCommentLayout'", LinearLayout.class);
        target.commentTimeView = Utils.findRequiredViewAsType(source, R.id.text_comment_time, "field 'commentTimeView'", TextView.class);

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.showMoreView = Utils.findRequiredViewAsType(source, R.id.text_show_more, "field 'showMoreView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentItemView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields marks the binding as spent, and nulling the fields
        // drops the view's references to its children.
        this.target = null;

        target.avatarView = null;
        target.nameView = null;
        target.likeCommentLayout = null;
        target.likeIconView = null;
        target.likeCountView = null;
        target.replyCountView = null;
        target.commentContentView = null;
        target.deleteCommentLayout = null;
        target.commentTimeView = null;

        target.recyclerView = null;
        target.showMoreView = null;
    }
}
