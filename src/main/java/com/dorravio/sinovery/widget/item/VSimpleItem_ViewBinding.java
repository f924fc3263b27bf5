/*
 * Looks up each bound child of a VSimpleItem by id, assigns it to the matching field, and clears
 * those fields again on unbind. Lookups go through ButterKnife's Utils helpers, which throw when a
 * required view is missing or is of another type and put the quoted field description in the
 * message.
 */
package com.dorravio.sinovery.widget.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;
import com.solbetro.develop.library.tools.widget.VMSwipeLayout;

public class VSimpleItem_ViewBinding implements Unbinder {
  private VSimpleItem target;

  @UiThread
  public VSimpleItem_ViewBinding(VSimpleItem target) {
    // The item serves as the view searched for children, because it is both the target and the
    // root of its inflated layout.
    this(target, target);
  }

  @UiThread
  public VSimpleItem_ViewBinding(VSimpleItem target, View source) {
    this.target = target;

    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.layout_swipe, "field 'swipeLayout'", VMSwipeLayout.class);
    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.layout_item, "field 'itemLayout'", RelativeLayout.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'titleView'", TextView.class);
    target.subheadView = Utils.findRequiredViewAsType(source, R.id.text_subhead, "field 'subheadView'", TextView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'followBtn'", Button.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.img_btn_delete, "field 'deleteBtn'", ImageButton.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.layout_topic_info, "field 'infoLayout'", LinearLayout.class);
    target.likeCountView = Utils.findRequiredViewAsType(source, R.id.text_topic_like, "field 'likeCountView'", TextView.class);
    target.commentCountView = Utils.findRequiredViewAsType(source, R.id.text_topic_comment, "field 'commentCountView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'timeView'", TextView.class);
    // dotView is declared as a plain View, so the untyped lookup needs no class check.
    target.dotView = Utils.findRequiredView(source, R.id.view_dot_msg, "field 'dotView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VSimpleItem target = this.target;
    // A second unbind throws, because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, any VSimpleItem code that touches them, such as setData or a click
    // listener, would dereference null.
    target.swipeLayout = null;
    target.itemLayout = null;
    target.avatarView = null;
    target.titleView = null;
    target.subheadView = null;
    target.followBtn = null;
    target.deleteBtn = null;
    target.infoLayout = null;
    target.likeCountView = null;
    target.commentCountView = null;
    target.timeView = null;
    target.dotView = null;
  }
}
