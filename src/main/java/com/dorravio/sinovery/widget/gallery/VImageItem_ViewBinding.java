/*
 * Fills and clears the two image views of a VImageItem by looking them up by id under a root view.
 * The constructor assigns both fields; unbind sets them back to null, drops its reference to the
 * item and may run only once.
 */
package com.dorravio.sinovery.widget.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class VImageItem_ViewBinding implements Unbinder {
    private VImageItem target;

    @UiThread
    public VImageItem_ViewBinding(VImageItem target) {
        // The item itself is the root searched for the ids.
        this(target, target);
    }

    @UiThread
    public VImageItem_ViewBinding(VImageItem target, View source) {
        this.target = target;

        // The quoted text names the field in the error raised when the id is missing or the view
        // found is not an ImageView.
        target.showImageView = Utils.findRequiredViewAsType(source, R.id.img_show_image, "field 'showImageView'", ImageView.class);
        target.deleteImageView = Utils.findRequiredViewAsType(source, R.id.img_delete_image, "field 'deleteImageView'",
                ImageView.class);
    }

    @Override
    @CallSuper public void unbind() {
        VImageItem target = this.target;
        // A second unbind throws instead of being ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.showImageView = null;
        target.deleteImageView = null;
    }
}
