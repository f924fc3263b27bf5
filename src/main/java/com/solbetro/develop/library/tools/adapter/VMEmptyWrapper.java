/*
 * Wraps a list adapter. When that adapter has no items and an empty layout or view is set, it
 * reports a single item of its own type that shows the empty layout; otherwise every call goes
 * straight to the wrapped adapter. The empty state is checked again on each call, so it follows
 * the wrapped adapter's count.
 */
package com.solbetro.develop.library.tools.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 描述：空数据包装器，被包装的适配器没有数据时显示一个空布局
 */
public class VMEmptyWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 空布局类型，不与被包装适配器及其他包装器的类型冲突
    private static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;

    private RecyclerView.Adapter innerAdapter;
    private View emptyView;
    private int emptyLayoutId;

    public VMEmptyWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    /**
     * 设置空布局资源
     */
    public void setEmptyView(int layoutId) {
        this.emptyLayoutId = layoutId;
        // The two setters clear each other, so the last one called decides which empty source is
        // used.
        this.emptyView = null;
    }

    /**
     * 设置空布局视图，视图原样使用
     */
    public void setEmptyView(View view) {
        this.emptyView = view;
        this.emptyLayoutId = 0;
    }

    /**
     * 更换被包装的适配器，由调用方负责通知刷新
     */
    public void updateAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    /**
     * 设置了空布局且被包装适配器没有数据
     */
    private boolean isEmpty() {
        // With neither source set, an empty list stays empty: the count is 0 and no empty row
        // appears.
        return (emptyView != null || emptyLayoutId != 0) && innerAdapter.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? ITEM_TYPE_EMPTY : innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_EMPTY) {
            View view = emptyView != null ? emptyView
                    : LayoutInflater.from(parent.getContext()).inflate(emptyLayoutId, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row has nothing to bind. Passing its position to an adapter with no items
        // would index past its data.
        if (!isEmpty()) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return isEmpty() ? 1 : innerAdapter.getItemCount();
    }
}
