/*
 * Shows a list of image paths in a RecyclerView, one VImageItem per row, and hands each item's
 * click actions to a single listener. Items call back into this adapter through onItemAction,
 * which forwards to whatever listener setListener stored. The deletable and scrolling flags are
 * read at each bind, so changing them affects only items bound afterwards.
 */
package com.dorravio.sinovery.widget.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solbetro.develop.library.tools.adapter.VCommonListener;

import java.util.List;

/**
 * 说明：图片展示适配器
 */
public class VGalleryAdapter extends RecyclerView.Adapter<VGalleryAdapter.ImageViewHolder> {
    private Context context;
    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read the caller's list as
     * it currently stands.
     */
    private List<String> paths;
    private VCommonListener listener;

    private boolean isDeletable = false;
    private boolean isScrolling = false;

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * @param context 上下文
     * @param paths   图片路径
     */
    public VGalleryAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    @Override public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder wraps a VImageItem built with this adapter, which is why onBindViewHolder
        // can cast itemView back to VImageItem.
        return new ImageViewHolder(new VImageItem(context, this));
    }

    @Override public void onBindViewHolder(ImageViewHolder holder, int position) {
        ((VImageItem) holder.itemView).setPath(paths.get(position), isDeletable, position, isScrolling);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * 响应界面事件
     *
     * @param action 动作
     * @param data   数据
     */
    public void onItemAction(int action, Object data) {
        // With no listener set, the action is dropped without effect.
        if (listener != null) {
            listener.onItemAction(action, data);
        }
    }

    /**
     * While true, newly bound items skip loading their thumbnail; items already bound keep what
     * they show.
     */
    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    public void setListener(VCommonListener listener) {
        this.listener = listener;
    }
}
