/*
 * The one-argument constructor looks up the views inside the target itself. The two-argument form
 * can look them up in another view.
 */
package com.dorravio.sinovery.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

/**
 * Fills the view fields of VRefreshHeaderView by id, and clears them on unbind.
 */
public class VRefreshHeaderView_ViewBinding implements Unbinder {
    private VRefreshHeaderView target;

    @UiThread
    public VRefreshHeaderView_ViewBinding(VRefreshHeaderView target) {
        this(target, target);
    }

    @UiThread
    public VRefreshHeaderView_ViewBinding(VRefreshHeaderView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not an ImageView, so a
        // layout without these ids fails at bind time.
        target.refreshArrow = Utils.findRequiredViewAsType(source, R.id.img_refresh_icon, "field 'refreshArrow'", ImageView.class);
        target.refreshStateView = Utils.findRequiredViewAsType(source, R.id.text_refresh, "field 'refreshStateView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VRefreshHeaderView target = this.target;
        // Unbinding twice throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields are, so a second unbind fails on the check
        // above.
        this.target = null;

        target.refreshArrow = null;
        target.refreshStateView = null;
    }
}
