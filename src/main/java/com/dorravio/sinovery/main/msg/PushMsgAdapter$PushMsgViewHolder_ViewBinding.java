/*
 * Binds the five views of a push message row into PushMsgViewHolder fields by id.
 * findRequiredViewAsType fails at construction if a view is missing or of the wrong type. No
 * listeners are registered, so unbind only nulls the fields and rejects a second call.
 */
package com.dorravio.sinovery.main.msg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class PushMsgAdapter$PushMsgViewHolder_ViewBinding implements Unbinder {
  private PushMsgAdapter.PushMsgViewHolder target;

  @UiThread
  public PushMsgAdapter$PushMsgViewHolder_ViewBinding(PushMsgAdapter.PushMsgViewHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'titleView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'timeView'", TextView.class);
    target.describeView = Utils.findRequiredViewAsType(source, R.id.text_describe, "field 'describeView'", TextView.class);
    target.pushImageView = Utils.findRequiredViewAsType(source, R.id.img_push, "field 'pushImageView'", ImageView.class);
    target.checkboxView = Utils.findRequiredViewAsType(source, R.id.img_checkbox, "field 'checkboxView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushMsgAdapter.PushMsgViewHolder target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.timeView = null;
    target.describeView = null;
    target.pushImageView = null;
    target.checkboxView = null;
  }
}
