/*
 * Fills and clears the icon and title views of a VChannelTypeItem by looking them up by id under a
 * root view. The constructor assigns both fields; unbind nulls them and its own reference to the
 * item, and only one unbind is allowed.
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

public class VChannelTypeItem_ViewBinding implements Unbinder {
    private VChannelTypeItem target;

    @UiThread
    public VChannelTypeItem_ViewBinding(VChannelTypeItem target) {
        // Uses the item itself as the root to search.
        this(target, target);
    }

    @UiThread
    public VChannelTypeItem_ViewBinding(VChannelTypeItem target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the quoted field if the id is absent or the view
        // has the wrong type.
        target.iconView = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'iconView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'nameView'", TextView.class);
    }

    @Override
    @CallSuper public void unbind() {
        VChannelTypeItem target = this.target;
        // A cleared reference marks this binding as already undone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconView = null;
        target.nameView = null;
    }
}
