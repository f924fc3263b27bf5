/*
 * Links the header's annotated view fields to views in its inflated layout, and clears them again.
 * The constructor looks up each id in source, checks its type and stores it on the target; unbind
 * drops those references and its own target, so it can run only once.
 */
package com.dorravio.sinovery.main.channel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorravio.sinovery.R;

public class ChannelDetailsHeaderView_ViewBinding implements Unbinder {
    private ChannelDetailsHeaderView target;

    @UiThread
    public ChannelDetailsHeaderView_ViewBinding(ChannelDetailsHeaderView target) {
        // The header itself is the root searched, since its layout was inflated into it.
        this(target, target);
    }

    @UiThread
    public ChannelDetailsHeaderView_ViewBinding(ChannelDetailsHeaderView target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is missing or the view has
        // another type.
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.img_channel_banner, "field 'bannerView'", ImageView.class);
        target.logoView = Utils.findRequiredViewAsType(source, R.id.img_channel_logo, "field 'logoView'", ImageView.class);
        target.fansCountView = Utils.findRequiredViewAsType(source, R.id.text_fans_count, "field 'fansCountView'", TextView.class);
        target.topicCountView = Utils.findRequiredViewAsType(source, R.id.text_topic_count, "field 'topicCountView'", TextView.class);
        target.followBtn = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'followBtn'", Button.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'titleView'", TextView.class);
        target.subheadView = Utils.findRequiredViewAsType(source, R.id.text_subhead, "field 'subheadView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChannelDetailsHeaderView target = this.target;
        // A second unbind throws, because target was set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bannerView = null;
        target.logoView = null;
        target.fansCountView = null;
        target.topicCountView = null;
        target.followBtn = null;
        target.titleView = null;
        target.subheadView = null;
    }
}
