/*
 * A selectable channel-type row showing a name and an icon. setData fills it and takes its
 * selected state from the caller; a tap sends action 0 with the current model to
 * ChannelTypeAdapter and then flips the selected state locally. init runs from the constructor, so
 * the click handler exists before setData, and a tap before any setData sends a null model.
 */
package com.dorravio.sinovery.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.ChannelTypeAdapter;
import com.dorravio.sinovery.main.bean.ChannelTypeModel;

public class VChannelTypeItem extends LinearLayout {
    private Context context;
    private ChannelTypeAdapter adapter;

    @BindView(R.id.img_icon) ImageView iconView;
    @BindView(R.id.text_title) TextView nameView;

    private ChannelTypeModel channelType;
    /**
     * Mirrors the view's selected state so the click handler can flip it; setData and the click
     * handler are its only writers.
     */
    private boolean isSelected;

    public VChannelTypeItem(Context context, ChannelTypeAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        LayoutInflater.from(context).inflate(R.layout.item_channel_type, this);
        ButterKnife.bind(this);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // 0：选择频道类型
                adapter.onItemAction(0, channelType);
                // The adapter is notified before the flip, so the view's selected state is still
                // the old one while onItemAction runs.
                if (isSelected) {
                    isSelected = false;
                } else {
                    isSelected = true;
                }
                setSelected(isSelected);
            }
        });
    }

    public void setData(ChannelTypeModel channelType, boolean selected) {
        this.channelType = channelType;
        isSelected = selected;
        // This is View's own selected state, so state-list drawables in the inflated layout can
        // follow it.
        setSelected(isSelected);
        // channelType must not be null here, since its name and logo are read directly.
        nameView.setText(channelType.typeName);
        VImageLoader.loadIcon(context, channelType.typeLogo, iconView);
    }
}
