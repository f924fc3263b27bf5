/*
 * Fills and clears the single VMViewGroup field of a VFollowEmptyView by looking it up by id under
 * a root view; unbind nulls it and may run only once.
 */
package com.dorravio.sinovery.widget.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;
import com.solbetro.develop.library.tools.widget.VMViewGroup;

public class VFollowEmptyView_ViewBinding implements Unbinder {
    private VFollowEmptyView target;

    @UiThread
    public VFollowEmptyView_ViewBinding(VFollowEmptyView target) {
        // The view itself is the root searched.
        this(target, target);
    }

    @UiThread
    public VFollowEmptyView_ViewBinding(VFollowEmptyView target, View source) {
        this.target = target;

        // Fails with an error naming the quoted field if the id is missing or the view is not a
        // VMViewGroup.
        target.viewGroup = Utils.findRequiredViewAsType(source, R.id.view_group, "field 'viewGroup'", VMViewGroup.class);
    }

    @Override
    @CallSuper public void unbind() {
        VFollowEmptyView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewGroup = null;
    }
}
