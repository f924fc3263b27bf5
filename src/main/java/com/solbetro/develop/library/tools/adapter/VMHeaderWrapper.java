/*
 * Puts a fixed list of header views above a wrapped adapter's items, in the order they were added.
 * Positions below the header count are headers; the rest are shifted down by that count before
 * they reach the wrapped adapter.
 */
package com.solbetro.develop.library.tools.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：头部包装器，在被包装的列表项上方按添加顺序显示头部视图
 */
public class VMHeaderWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 头部类型起始值，每个头部一个类型
    private static final int ITEM_TYPE_HEADER = Integer.MAX_VALUE / 2;

    private RecyclerView.Adapter innerAdapter;
    private List<View> headerViews = new ArrayList<>();

    public VMHeaderWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    /**
     * 添加头部视图，视图原样使用；没有布局参数时宽度充满列表
     */
    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerViews.add(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            // Each header gets its own type counted up from half the int range, so
            // onCreateViewHolder can map the type back to its view. For example, the second
            // header's type is Integer.MAX_VALUE / 2 + 1.
            return ITEM_TYPE_HEADER + position;
        }
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int index = viewType - ITEM_TYPE_HEADER;
        // The range check sends every other type, including the wrapped adapter's own types, to
        // the wrapped adapter.
        if (index >= 0 && index < headerViews.size()) {
            return new RecyclerView.ViewHolder(headerViews.get(index)) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headerViews.size()) {
            // Header holders are left unbound. With two headers, position 5 binds wrapped item 3.
            innerAdapter.onBindViewHolder(holder, position - headerViews.size());
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount();
    }
}
