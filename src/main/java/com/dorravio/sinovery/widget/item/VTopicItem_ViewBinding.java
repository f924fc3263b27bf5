/*
 * Fills a VTopicItem's seven view fields from the item's children by id and nulls them on unbind.
 * Each lookup is typed and required, so a missing id or a view of another class fails at bind time
 * with the quoted field description instead of later in setData.
 */
package com.dorravio.sinovery.widget.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class VTopicItem_ViewBinding implements Unbinder {
  private VTopicItem target;

  @UiThread
  public VTopicItem_ViewBinding(VTopicItem target) {
    // The item is both the target and the root searched for its children.
    this(target, target);
  }

  @UiThread
  public VTopicItem_ViewBinding(VTopicItem target, View source) {
    this.target = target;

    target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'titleView'", TextView.class);
    target.subheadView = Utils.findRequiredViewAsType(source, R.id.text_subhead, "field 'subheadView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'timeView'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_text, "field 'textView'", TextView.class);
    target.webImageView = Utils.findRequiredViewAsType(source, R.id.img_web, "field 'webImageView'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VTopicItem target = this.target;
    // Guards against a second unbind: target is nulled right after this check, so later calls
    // throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.titleView = null;
    target.subheadView = null;
    target.timeView = null;
    target.textView = null;
    target.webImageView = null;
    target.recyclerView = null;
  }
}
