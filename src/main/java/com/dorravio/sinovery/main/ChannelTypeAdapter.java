/*
 * Shows channel types as a list of VChannelTypeItem views, each marked when its typeId appears in
 * the selected-id list. Every item view is given the adapter itself and reports actions through
 * onItemAction, which forwards them to the listener set with setItemListener. With no listener
 * set, actions are dropped. The selected list is held by reference, not copied, so changes its
 * owner makes appear at the next bind.
 */
package com.dorravio.sinovery.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.sinovery.main.bean.ChannelTypeModel;
import com.dorravio.sinovery.widget.item.VChannelTypeItem;
import com.solbetro.develop.library.tools.adapter.VCommonListener;

import java.util.List;

public class ChannelTypeAdapter extends RecyclerView.Adapter<ChannelTypeAdapter.ChannelTypeHolder> {

    private Context context;
    private List<ChannelTypeModel> channelTypes;
    private List<String> selectedIds;

    private VCommonListener listener;

    public ChannelTypeAdapter(Context context, List<ChannelTypeModel> channelTypes, List<String> selectedIds) {
        this.context = context;
        this.channelTypes = channelTypes;

        this.selectedIds = selectedIds;
    }

    @Override
    public ChannelTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing this adapter lets each item call back into onItemAction when it is clicked.
        return new ChannelTypeHolder(new VChannelTypeItem(context, this));
    }

    @Override
    public void onBindViewHolder(ChannelTypeHolder holder, final int position) {
        ChannelTypeModel model = channelTypes.get(position);
        ((VChannelTypeItem)holder.itemView).setData(model, selectedIds.contains(model.typeId));
    }

    @Override
    public int getItemCount() {
        return channelTypes.size();
    }


    static class ChannelTypeHolder extends RecyclerView.ViewHolder {
        public ChannelTypeHolder(View itemView) {
            super(itemView);
        }
    }

    public void onItemAction(int action, Object object) {
        if (listener != null) {
            listener.onItemAction(action, object);
        }
    }

    /**
     * Only swaps the reference; items keep their old marks until they are bound again.
     */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setItemListener(VCommonListener listener) {
        this.listener = listener;
    }
}
