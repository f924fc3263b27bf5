/*
 * Connects a like row holder's avatarView and nameView fields to views in the row layout by id.
 * unbind clears both fields, and a second unbind call throws.
 */
package com.dorravio.sinovery.main.topic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class TopicLikesAdapter$LikeViewHolder_ViewBinding implements Unbinder {
    private TopicLikesAdapter.LikeViewHolder target;

    @UiThread
    public TopicLikesAdapter$LikeViewHolder_ViewBinding(TopicLikesAdapter.LikeViewHolder target, View source) {
        this.target = target;

        // If the id is missing or the view has the wrong type, this throws, and the string names
        // the field in the error message.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'nameView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopicLikesAdapter.LikeViewHolder target = this.target;
        // target is nulled on the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarView = null;
        target.nameView = null;
    }
}
