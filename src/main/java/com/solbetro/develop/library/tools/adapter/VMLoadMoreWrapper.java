/*
 * Adds one load-more row after a wrapped adapter's items when a load-more view is set and the list
 * is not empty. When that row is bound while more data remains, it asks the listener for the next
 * page. The caller drives it through refresh, passing whether more data exists and whether the
 * list is empty, and refresh also notifies the list. The row's position equals the wrapped count,
 * so every lower position passes through unshifted.
 */
package com.solbetro.develop.library.tools.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 描述：加载更多包装器，在非空列表底部显示加载更多视图，显示时如有更多数据则回调加载下一页
 */
public class VMLoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 加载更多布局类型
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private RecyclerView.Adapter innerAdapter;
    private View loadMoreView;
    private OnLoadMoreListener loadMoreListener;
    // 是否还有更多数据，是否为空列表；首次 refresh 之前不显示底部
    private boolean isMore = false;
    private boolean isEmpty = true;

    public VMLoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    /**
     * 设置加载更多视图，没有布局参数时宽度充满列表
     */
    public void setLoadMoreView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        this.loadMoreView = view;
    }

    /**
     * 设置加载更多回调
     */
    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * 更换最底层的适配器：被包装的是空数据包装器时交给它更换，否则直接更换
     */
    public void updateAdapter(RecyclerView.Adapter adapter) {
        // Reaching through the empty wrapper keeps it in the chain, so the empty layout still
        // shows for the new adapter.
        if (innerAdapter instanceof VMEmptyWrapper) {
            ((VMEmptyWrapper) innerAdapter).updateAdapter(adapter);
        } else {
            innerAdapter = adapter;
        }
    }

    /**
     * 刷新列表
     *
     * @param isMore  是否还有更多数据
     * @param isEmpty 列表是否为空，为空时不显示加载更多视图
     */
    public void refresh(boolean isMore, boolean isEmpty) {
        this.isMore = isMore;
        this.isEmpty = isEmpty;
        notifyDataSetChanged();
    }

    private boolean isShowLoadMore() {
        return loadMoreView != null && !isEmpty;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 wrapped items and the row shown, position 10 is the load-more row and the count
        // is 11.
        if (isShowLoadMore() && position == innerAdapter.getItemCount()) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            return new RecyclerView.ViewHolder(loadMoreView) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM_TYPE_LOAD_MORE) {
            innerAdapter.onBindViewHolder(holder, position);
        } else if (isMore && loadMoreListener != null) {
            // Posted, so a listener that notifies at once does not run inside a layout pass.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the posted call runs, since a refresh in between may have
                    // set isMore to false.
                    if (isMore && loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (isShowLoadMore() ? 1 : 0);
    }

    /**
     * 加载更多回调接口
     */
    public static interface OnLoadMoreListener {
        void onLoadMore();
    }
}
