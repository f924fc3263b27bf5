/*
 * Assigns a VTabItem's icon and label views by id and nulls them again on unbind, throwing
 * IllegalStateException if unbind runs twice.
 */
package com.dorravio.sinovery.widget.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class VTabItem_ViewBinding implements Unbinder {
  private VTabItem target;

  @UiThread
  public VTabItem_ViewBinding(VTabItem target) {
    // With no separate source given, the tab item is searched for its own children.
    this(target, target);
  }

  @UiThread
  public VTabItem_ViewBinding(VTabItem target, View source) {
    this.target = target;

    // The required lookup throws if the id is absent or the view is not an ImageView.
    target.tabIconView = Utils.findRequiredViewAsType(source, R.id.img_tab_icon, "field 'tabIconView'", ImageView.class);
    target.tabTextView = Utils.findRequiredViewAsType(source, R.id.text_tab, "field 'tabTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VTabItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabIconView = null;
    target.tabTextView = null;
  }
}
