/*
 * Binds VHeaderUserView's title text, user row layout and more button by id into its fields, and
 * unbind clears them once; ButterKnife.bind(this) in the view finds this class by name.
 */
package com.dorravio.sinovery.main.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class VHeaderUserView_ViewBinding implements Unbinder {
  private VHeaderUserView target;

  @UiThread
  public VHeaderUserView_ViewBinding(VHeaderUserView target) {
    // The view is both target and source, so ids resolve among its own inflated children.
    this(target, target);
  }

  @UiThread
  public VHeaderUserView_ViewBinding(VHeaderUserView target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'titleText'", TextView.class);
    target.hotUsersLayout = Utils.findRequiredViewAsType(source, R.id.layout_hot_users, "field 'hotUsersLayout'", LinearLayout.class);
    target.moreBtn = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'moreBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VHeaderUserView target = this.target;
    // A second unbind throws instead of clearing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.hotUsersLayout = null;
    target.moreBtn = null;
  }
}
