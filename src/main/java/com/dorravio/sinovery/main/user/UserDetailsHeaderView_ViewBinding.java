/*
 * Binds UserDetailsHeaderView's annotated view fields. ButterKnife.bind(this) in that view finds
 * this class by name; the constructor looks up each view by id in the given source and casts it,
 * and unbind clears them. The one-argument form uses the view itself as the source.
 */
package com.dorravio.sinovery.main.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class UserDetailsHeaderView_ViewBinding implements Unbinder {
  private UserDetailsHeaderView target;

  @UiThread
  public UserDetailsHeaderView_ViewBinding(UserDetailsHeaderView target) {
    this(target, target);
  }

  @UiThread
  public UserDetailsHeaderView_ViewBinding(UserDetailsHeaderView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, when the id is missing or the view
    // has a different type.
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.img_user_banner, "field 'bannerView'", ImageView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarView'", ImageView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'followBtn'", Button.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'nameView'", TextView.class);
    target.sexView = Utils.findRequiredViewAsType(source, R.id.img_sex, "field 'sexView'", ImageView.class);
    target.fansCountView = Utils.findRequiredViewAsType(source, R.id.text_fans_count, "field 'fansCountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailsHeaderView target = this.target;
    // unbind works only once; a second call throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerView = null;
    target.avatarView = null;
    target.followBtn = null;
    target.nameView = null;
    target.sexView = null;
    target.fansCountView = null;
  }
}
