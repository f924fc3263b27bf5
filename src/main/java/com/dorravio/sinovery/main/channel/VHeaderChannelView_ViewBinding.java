/*
 * Fills the four annotated view fields of a VHeaderChannelView by looking up their ids, and clears
 * them again on unbind. Binding and unbinding must each happen once and in that order.
 */
package com.dorravio.sinovery.main.channel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class VHeaderChannelView_ViewBinding implements Unbinder {
    private VHeaderChannelView target;

    @UiThread
    public VHeaderChannelView_ViewBinding(VHeaderChannelView target) {
        // With no separate source, the target view itself is searched for the child views.
        this(target, target);
    }

    @UiThread
    public VHeaderChannelView_ViewBinding(VHeaderChannelView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view with the id is missing or has the wrong type,
        // and the quoted field name appears in that error.
        target.nameView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'nameView'", TextView.class);
        target.moreView = Utils.findRequiredViewAsType(source, R.id.text_more, "field 'moreView'", TextView.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.img_channel_banner, "field 'bannerView'", ImageView.class);
        target.describeView = Utils.findRequiredViewAsType(source, R.id.text_describe, "field 'describeView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VHeaderChannelView target = this.target;
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so any later unbind call fails at the check above.
        this.target = null;

        target.nameView = null;
        target.moreView = null;
        target.bannerView = null;
        target.describeView = null;
    }
}
