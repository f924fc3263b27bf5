/*
 * RecyclerView adapter that shows each list element in a VSimpleItem, together with four display
 * flags. Every row uses the same item type. Each item gets a reference to the adapter so it can
 * report user actions through onItemAction, which forwards them to the listener when one is set.
 * The flags are read when a row is bound, so changing them affects only rows bound later unless
 * the caller notifies the adapter.
 */
package com.dorravio.sinovery.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.sinovery.widget.item.VSimpleItem;
import com.solbetro.develop.library.tools.adapter.VCommonListener;

import java.util.List;

public class VSimpleAdapter<T> extends RecyclerView.Adapter<VSimpleAdapter.CommonViewHolder> {

    private Context context;
    private List<T> list;
    private VCommonListener listener;

    /**
     * By default buttons are hidden, swipe is on, and info and notify are hidden.
     */
    private boolean isShowBtn = false;
    private boolean isSwipe = true;
    private boolean isShowInfo = false;
    private boolean isShowNotify = false;

    public VSimpleAdapter(Context context, List<T> list) {
        this.context = context;
        // The adapter keeps the caller's list object, so the caller's later edits show up once it
        // notifies the adapter.
        this.list = list;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row gets a new VSimpleItem that holds this adapter, which it needs to call
        // onItemAction.
        return new CommonViewHolder(new VSimpleItem(context, this));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        Object object = getItem(position);
        // Every holder wraps the VSimpleItem made in onCreateViewHolder, so the cast matches.
        VSimpleItem commonItem = (VSimpleItem) holder.itemView;
        commonItem.setData(object, isShowBtn, isSwipe, isShowInfo, isShowNotify);
    }

    private Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Takes effect on the next bind; call a notify method to redraw rows already shown.
     */
    public void setShowBtn(boolean showBtn) {
        isShowBtn = showBtn;
    }

    public void setSwipe(boolean swipe) {
        isSwipe = swipe;
    }

    public void setShowInfo(boolean showInfo) {
        isShowInfo = showInfo;
    }

    public void setShowNotify(boolean showNotify) {
        isShowNotify = showNotify;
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

    static class CommonViewHolder extends RecyclerView.ViewHolder {
        public CommonViewHolder(View itemView) {
            super(itemView);
        }
    }
}
