/*
 * A full-size view whose inflated layout holds a tag group of channel types. setData rebuilds the
 * group from scratch on each call. Each tag keeps its type id as its view tag and, when tapped,
 * opens the channels screen with that id passed as arg0.
 */
package com.dorravio.sinovery.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.main.bean.ChannelTypeModel;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.solbetro.develop.library.tools.widget.VMViewGroup;

import java.util.List;

/**
 * 说明：关注频道为空提示界面
 */
public class VFollowEmptyView extends LinearLayout {
    private Context context;

    @BindView(R.id.view_group) VMViewGroup viewGroup;

    public VFollowEmptyView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Match-parent on both axes is set before inflating, so the view fills its parent when
        // added without other layout params; the zeros given to the constructor are overwritten at
        // once.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
        LayoutInflater.from(context).inflate(R.layout.widget_empty_follow_layout, this);
        ButterKnife.bind(this);
    }

    public void setData(List<ChannelTypeModel> channelTypes) {
        // Clearing first stops repeated calls from stacking tags; an empty list leaves the group
        // empty.
        viewGroup.removeAllViews();
        for (int i = 0; i < channelTypes.size(); i++) {
            VTagView tagView = new VTagView(context);
            // The click handler reads this value back from the clicked view with a String cast.
            tagView.setTag(channelTypes.get(i).typeId);
            tagView.setTagText(channelTypes.get(i).typeName);
            viewGroup.addView(tagView);
            // The handler takes the id from the clicked view rather than from the loop variable,
            // so each tag opens its own channel.
            tagView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    VParams params = new VParams();
                    params.arg0 = (String) v.getTag();
                    VNavRouter.goChannels(context, params);
                }
            });
        }
    }

}
