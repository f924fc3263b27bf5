/*
 * Binds VHotUserHorizontal's avatar image and name text by id and clears both on unbind;
 * ButterKnife.bind(this) in the cell finds this class by name.
 */
package com.dorravio.sinovery.main.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class VHotUserHorizontal_ViewBinding implements Unbinder {
  private VHotUserHorizontal target;

  @UiThread
  public VHotUserHorizontal_ViewBinding(VHotUserHorizontal target) {
    this(target, target);
  }

  @UiThread
  public VHotUserHorizontal_ViewBinding(VHotUserHorizontal target, View source) {
    // Keeping target lets unbind null the same fields later and detect a repeat call.
    this.target = target;

    target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'nameView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VHotUserHorizontal target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.nameView = null;
  }
}
