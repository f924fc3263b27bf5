/*
 * One gallery cell: a thumbnail with an optional delete button, measured square to the width it is
 * given. setPath loads the image unless scrolling is flagged, and it wires clicks to send an
 * action code with the cell's position back through VGalleryAdapter.onItemAction. The same view is
 * reused across binds, so each call replaces the click listeners and resets the delete button's
 * visibility.
 */
package com.dorravio.sinovery.widget.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;

/**
 * 说明：图片item
 */
public class VImageItem extends RelativeLayout {
    @BindView(R.id.img_show_image) ImageView showImageView;
    @BindView(R.id.img_delete_image) ImageView deleteImageView;

    private Context context;
    private VGalleryAdapter adapter;
    private boolean isScrolling = false;

    public VImageItem(Context context, VGalleryAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's views as its children, which
        // ButterKnife.bind then finds by id.
        LayoutInflater.from(context).inflate(R.layout.item_image, this);
        ButterKnife.bind(this);
    }

    public void setPath(String url, boolean isDeletable, final int position, boolean isScrolling) {
        this.isScrolling = isScrolling;
        // When scrolling, nothing is loaded, so the image view keeps whatever an earlier bind put
        // there until it is bound again with scrolling off.
        if (!this.isScrolling) {
            VImageLoader.loadImageThumb(context, url, showImageView);
        }

        // setOnClickListener replaces the previous listener, so a click reports the position from
        // the latest bind.
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 18：查看图片
                adapter.onItemAction(18, position);
            }
        });
        // The delete button shows, with its listener, only in the deletable case; otherwise it is
        // hidden, also when this item was bound as deletable before.
        if (isDeletable) {
            deleteImageView.setVisibility(VISIBLE);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // 17：删除图片
                    adapter.onItemAction(17, position);
                }
            });
        } else {
            deleteImageView.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures in two steps: first it takes the size the parent allows on each axis
        // (getDefaultSize gives the spec size for AT_MOST or EXACTLY and 0 when unspecified), then
        // it measures again with the height forced equal to the width. For example, a width spec
        // of AT_MOST 300 yields 300, and the children are then laid out in an exact 300 by 300
        // box.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
