/*
 * Fills the five @BindView fields of CommentReplysAdapter.ReplyViewHolder from a row view and
 * clears them on unbind. The '$' in its name is the nested class's binary name, which is how
 * ButterKnife.bind, called in the holder's constructor, locates this class.
 */
package com.dorravio.sinovery.main.topic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

/**
 * ReplyViewHolder view 绑定
 */
public class CommentReplysAdapter$ReplyViewHolder_ViewBinding implements Unbinder {
    private CommentReplysAdapter.ReplyViewHolder target;

    @UiThread
    public CommentReplysAdapter$ReplyViewHolder_ViewBinding(CommentReplysAdapter.ReplyViewHolder target, View source) {
        this.target = target;

        target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'nameView'", TextView.class);
        target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.layout_comment_delete, "field 'deleteLayout'", LinearLayout.class);
        target.replyView = Utils.findRequiredViewAsType(source, R.id.text_reply_content, "field 'replyView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.text_reply_time, "field 'timeView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentReplysAdapter.ReplyViewHolder target = this.target;
        // A second call throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarView = null;
        target.nameView = null;
        target.deleteLayout = null;

        target.replyView = null;
        target.timeView = null;
    }
}
