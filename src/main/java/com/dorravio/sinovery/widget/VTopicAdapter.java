/*
 * RecyclerView adapter that shows TopicModel entries in VTopicItem views. Each item holds the
 * adapter and reports user actions through onItemAction, which forwards them to the listener when
 * one is set. A scrolling flag set by the caller is passed to each item as it is bound.
 */
package com.dorravio.sinovery.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.widget.item.VTopicItem;
import com.solbetro.develop.library.tools.adapter.VCommonListener;

import java.util.List;

public class VTopicAdapter extends RecyclerView.Adapter<VTopicAdapter.TopicViewHolder> {

    private Context context;
    /**
     * The adapter keeps the caller's list object, so edits to it appear after the caller notifies
     * the adapter.
     */
    private List<TopicModel> topicModels;
    private VCommonListener listener;

    /**
     * Read only at bind time; rows already on screen keep the value they were bound with.
     */
    private boolean isScrolling = false;

    public VTopicAdapter(Context context, List<TopicModel> list) {
        this.context = context;
        this.topicModels = list;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row gets a new VTopicItem that holds this adapter, so the item can call
        // onItemAction.
        return new TopicViewHolder(new VTopicItem(context, this));
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        TopicModel topic = topicModels.get(position);
        VTopicItem topicItem = (VTopicItem) holder.itemView;
        // The item receives the current scrolling flag together with its topic.
        topicItem.setData(topic, isScrolling);
    }

    @Override
    public int getItemCount() {
        return topicModels.size();
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

    /**
     * Item click event
     */
    public void onItemAction(int action, Object object) {
        // With no listener set, actions are dropped.
        if (listener != null) {
            listener.onItemAction(action, object);
        }
    }

    public void setItemListener(VCommonListener listener) {
        this.listener = listener;
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {

        public TopicViewHolder(View itemView) {
            super(itemView);
        }
    }

}
