/*
 * Renders one topic row: avatar, title, channel name, time, summary, and either a three-column
 * image grid or a single thumbnail, chosen by the topic's contentType. setData stores the topic,
 * which the row and avatar listeners registered in init read when clicked. It also takes a
 * scrolling flag: while the list scrolls, the avatar load is skipped and the grid adapter is told.
 * Image clicks open the image viewer through VNavRouter with the comma-split image list and a
 * start index.
 */
package com.dorravio.sinovery.widget.item;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.widget.VTopicAdapter;
import com.dorravio.sinovery.widget.gallery.VGalleryAdapter;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.utils.VMDateUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Description: 话题 Item 实现，用于展示话题的基本信息
 */
public class VTopicItem extends LinearLayout {

    @BindView(R.id.img_avatar)
    ImageView avatarView; // 发布者头像
    @BindView(R.id.text_title)
    TextView titleView; // 标题
    @BindView(R.id.text_subhead)
    TextView subheadView;   // 副标题
    @BindView(R.id.text_time)
    TextView timeView; // 发布时间
    @BindView(R.id.text_text)
    TextView textView; // 概要
    @BindView(R.id.img_web)
    ImageView webImageView; // 单张图片显示
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView; // 图片列表

    // 列表是否在滚动
    private boolean isScrolling = false;

    private Context context;
    private VTopicAdapter adapter; // 列表适配器

    /**
     * Set by setData and read by both click listeners, so clicks before the first setData report
     * null.
     */
    private TopicModel topic;

    public VTopicItem(Context context, VTopicAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        init();
    }

    private void init() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);

        LayoutInflater.from(context).inflate(R.layout.item_topic, this);
        ButterKnife.bind(this);

        // 设置点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes action 0 with the current topic; the avatar listener below sends 19.
                adapter.onItemAction(0, topic);
            }
        });
        // 头像点击事件
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                adapter.onItemAction(19, topic);
            }
        });
    }

    public void setData(TopicModel bean, boolean isScrolling) {
        this.topic = bean;
        this.isScrolling = isScrolling;

        // The avatar is not requested while the list is scrolling.
        if (!this.isScrolling) {
            VImageLoader.loadItemAvatar(this, topic.avatar, avatarView, topic.sex);
        }
        titleView.setText(topic.title);
        subheadView.setText(topic.channelName);
        timeView.setText(VMDateUtil.parseTime(topic.createTime));
        textView.setText(topic.text); // 概要
        // contentType 1 uses the grid through setImages; any other value uses the single image
        // view, which is hidden again when images is empty.
        if (topic.contentType == 1) {
            recyclerView.setVisibility(VISIBLE);
            webImageView.setVisibility(GONE);
            setImages();
        } else {
            recyclerView.setVisibility(GONE);
            webImageView.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(topic.images)) {
                webImageView.setVisibility(GONE);
            } else {
                webImageView.setVisibility(VISIBLE);
                VImageLoader.loadImageThumb(context, topic.images, webImageView);

                // A single-image click opens the viewer at index 0 with the split image list.
                webImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VParams params = new VParams();
                        params.what = 0;
                        params.strList = getImagePaths(topic.images);
                        VNavRouter.goDisplayImages(context, params);
                    }
                });
            }
        }
    }

    // 设置多张图片
    public void setImages() {
        // An empty images string hides the grid; otherwise a new GridLayoutManager and
        // VGalleryAdapter are built on every call, so "a.jpg,b.jpg,c.jpg,d.jpg" gives four cells
        // laid out as a row of three and a row of one.
        if (TextUtils.isEmpty(topic.images)) {
            recyclerView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(VISIBLE);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            VGalleryAdapter imageAdapter = new VGalleryAdapter(context, getImagePaths(topic.images));
            imageAdapter.setScrolling(isScrolling);
            recyclerView.setAdapter(imageAdapter);

            imageAdapter.setListener(new VCommonListener() {
                @Override
                public void onItemAction(int action, Object object) {
                    // The listener's object is the tapped cell's position, unboxed to int; only
                    // action 18 opens the viewer, starting at that position, and other actions are
                    // ignored.
                    int position = (int) object;
                    switch (action) {
                        // 点击图片，打开大图浏览
                        case 18:
                            VParams params = new VParams();
                            params.what = position;
                            params.strList = getImagePaths(topic.images);
                            VNavRouter.goDisplayImages(context, params);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Splits on commas into a fixed-size list backed by the array; String.split drops trailing
     * empty pieces, so "a,b," yields [a, b], while "a,,b" keeps an empty middle string.
     */
    private List<String> getImagePaths(String images) {
        return Arrays.asList(images.split(","));
    }
}
