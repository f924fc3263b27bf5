/*
 * Header placed above the topic list on the channel details screen: it inflates its own layout
 * into itself, binds the child views, and setData copies a ChannelModel's banner, logo, counts,
 * name and description into them. The follow button is styled here from the channel's follow
 * state, while its click handling is set by ChannelDetailsActivity.
 */
package com.dorravio.sinovery.main.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.utils.VModelUtil;

public class ChannelDetailsHeaderView extends LinearLayout {

    @BindView(R.id.img_channel_banner)
    ImageView bannerView;
    @BindView(R.id.img_channel_logo)
    ImageView logoView;
    @BindView(R.id.text_fans_count)
    TextView fansCountView;
    @BindView(R.id.text_topic_count)
    TextView topicCountView;

    @BindView(R.id.btn_follow)
    Button followBtn;

    @BindView(R.id.text_title)
    TextView titleView;
    @BindView(R.id.text_subhead)
    TextView subheadView;


    private Context context;

    public ChannelDetailsHeaderView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init() {
        // Passing this as root attaches the inflated layout to the header, so binding has to run
        // after it.
        LayoutInflater.from(context).inflate(R.layout.widget_header_channel_details, this);
        ButterKnife.bind(this);
    }

    public void setData(ChannelModel channel) {
        // A null channel is ignored and the previous contents stay.
        if (channel != null) {
            VImageLoader.loadBanner(context, channel.channelImg, bannerView);
            VImageLoader.loadSmallLogo(context, channel.channelLogo, logoView, R.drawable.img_default_channel_logo);
            // String.valueOf is needed because setText with a bare int would be read as a string
            // resource id.
            fansCountView.setText(String.valueOf(channel.fansCount));
            topicCountView.setText(String.valueOf(channel.topicCount));

            titleView.setText(channel.channelName);
            subheadView.setText(channel.describe);

            // A followed channel shows the unfollow label in black; otherwise the button shows the
            // follow label in blue.
            if (VModelUtil.isFollow(channel)) {
                followBtn.setText(R.string.unfollow);
                followBtn.setBackgroundResource(R.drawable.btn_border_black);
                followBtn.setTextColor(getResources().getColor(R.color.btn_black));
            } else {
                followBtn.setText(R.string.follow);
                followBtn.setBackgroundResource(R.drawable.btn_border_blue);
                followBtn.setTextColor(getResources().getColor(R.color.btn_blue));
            }
        }
    }
}
