/*
 * Header view that shows the first channel of a list as a banner card. It starts hidden with a
 * height of 1, and setData either expands it with that channel or collapses it again. Tapping the
 * card opens the details of the stored channel, and tapping the "more" text opens the hot channels
 * list.
 */
package com.dorravio.sinovery.main.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;

import java.util.List;

/**
 * Function: 热门频道头部视图
 */

public class VHeaderChannelView extends LinearLayout {
    // 频道名称
    @BindView(R.id.text_title)
    TextView nameView;
    /**
     * Tapping this opens the hot channels list instead of the card's channel.
     */
    @BindView(R.id.text_more)
    TextView moreView;
    // 频道图片
    @BindView(R.id.img_channel_banner)
    ImageView bannerView;
    // 频道描述
    @BindView(R.id.text_describe)
    TextView describeView;

    private Context context;
    /**
     * The channel currently shown; set by setData and read by the card's click listener.
     */
    private ChannelModel channel;

    public VHeaderChannelView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init() {
        setVisibility(GONE);
        // Starts full width but only 1 pixel tall, so the header takes almost no space until
        // setData fills it.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = 1;
        setLayoutParams(lp);

        // Inflates into this view before binding, because ButterKnife looks the annotated views up
        // among these children.
        LayoutInflater.from(context).inflate(R.layout.widget_header_hot_channels, this);
        ButterKnife.bind(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VParams params = new VParams();
                // Uses the channel stored by the last setData that received data.
                params.what = channel.channelId;
                VNavRouter.goChannelDetails(context, params);
            }
        });

        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VNavRouter.goHotChannels(context);
            }
        });
    }

    public void setData(List<ChannelModel> channels) {
        // Edits the view's existing layout params, such as those init set, in place.
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Null or empty input collapses the header back to the hidden 1-pixel state.
        if (channels == null || channels.size() == 0) {
            setVisibility(GONE);
            lp.height = 1;
            setLayoutParams(lp);
            return;
        }
        // Only the first channel is shown; any others in the list are ignored.
        channel = channels.get(0);

        // Expanded before being made visible, so the card shows at its full content height.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);
        setVisibility(VISIBLE);

        nameView.setText(channel.channelName);
        describeView.setText(channel.describe);
        // 显示频道图片
        VImageLoader.loadBanner(context, channel.channelImg, bannerView);
    }
}
