/*
 * Assigns and later clears the load-more layout, the no-more-data layout and the refresh icon of a
 * VLoadMoreView, finding each by id under a root view. setMore and the rotation update in
 * VLoadMoreView read these fields, so they depend on this binding having run and not been undone;
 * unbind may be called once.
 */
package com.dorravio.sinovery.widget.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class VLoadMoreView_ViewBinding implements Unbinder {
    private VLoadMoreView target;

    @UiThread
    public VLoadMoreView_ViewBinding(VLoadMoreView target) {
        // The view is its own search root.
        this(target, target);
    }

    @UiThread
    public VLoadMoreView_ViewBinding(VLoadMoreView target, View source) {
        this.target = target;

        // All three ids must be in the layout: a missing id or a view of another type raises an
        // error naming the quoted field.
        target.loadMoreLayout = Utils.findRequiredViewAsType(source, R.id.layout_load_more, "field 'loadMoreLayout'",
                LinearLayout.class);
        target.refreshIcon = Utils.findRequiredViewAsType(source, R.id.img_refresh_icon, "field 'refreshIcon'", ImageView.class);
        target.noMoreDataLayout = Utils.findRequiredViewAsType(source, R.id.layout_no_more_data, "field 'noMoreDataLayout'",
                LinearLayout.class);
    }

    @Override
    @CallSuper public void unbind() {
        VLoadMoreView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the reference before the fields marks the binding as used, so a repeat unbind
        // fails at the check above.
        this.target = null;

        target.loadMoreLayout = null;
        target.refreshIcon = null;
        target.noMoreDataLayout = null;
    }
}
