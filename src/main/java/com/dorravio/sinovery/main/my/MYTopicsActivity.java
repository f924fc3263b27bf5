/*
 * Shows a paged list of topics for the stored user id, with pull-to-refresh and load-more. Both
 * gestures call queryData, which lets one request run at a time and asks TopicAPI for the current
 * page. The callback wraps the result in a VFollowEvent marked with whether it is a load-more, and
 * onEventBus on the main thread clears the loading flag, stops the refresh header, advances page,
 * replaces or appends topics and refreshes the adapters. The adapter is layered as VSimpleAdapter
 * inside VMEmptyWrapper inside VMLoadMoreWrapper.
 */
package com.dorravio.sinovery.main.my;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.follow.VFollowEvent;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VRefreshHeaderView;
import com.dorravio.sinovery.widget.VSimpleAdapter;
import com.dorravio.sinovery.widget.VToast;
import com.dorravio.sinovery.widget.item.VLoadMoreView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.adapter.VMEmptyWrapper;
import com.solbetro.develop.library.tools.adapter.VMLoadMoreWrapper;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 我的话题
 */

public class MYTopicsActivity extends VActivity {
    @BindView(R.id.text_title_bar) TextView titleBarView;
    @BindView(R.id.refresh_layout) TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    // 列表布局管理器
    private LinearLayoutManager layoutManager;
    // 适配器
    private VSimpleAdapter adapter;
    // 空布局包装器
    private VMEmptyWrapper emptyWrapper;
    // 加载布局
    private VLoadMoreView loadMoreView;
    // 加载更多布局包装器
    private VMLoadMoreWrapper loadMoreWrapper;
    // 数据源
    private List<TopicModel> topics;

    // 用户 ID
    private int userId;

    // 列表参数
    private boolean isMore = false;
    /**
     * Starts true so the empty layout can apply before any data arrives; recomputed after each
     * successful response.
     */
    private boolean isEmpty = true;
    /**
     * Set when a request starts and cleared in onEventBus. A refresh or load-more triggered
     * meanwhile is dropped, not queued.
     */
    private boolean isLoading = false;
    /**
     * Page to request next: reset to 1 on refresh and set from the response's pageIndex in
     * onEventBus.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int size = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_list);
        ButterKnife.bind(activity);

        init();
        // Runs after init, because the refresh it starts depends on the listener installed there.
        loadTopicsData();
    }

    /**
     * 初始化
     */
    private void init() {
        titleBarView.setText(R.string.my_topics);
        topics = new ArrayList<>();
        // The stored user id, or 0 if none is stored; it is sent to the API as a string.
        userId = (int) VMSPUtil.get("userId", 0);
        initRefreshLayout();
        initRecyclerView();
        setItemListener();
        setRefreshListener();
        setLoadMoreListener();
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout(){
        // The layout's own footer loading is off because paging goes through loadMoreWrapper
        // instead.
        refreshLayout.setEnableLoadmore(false);

        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    /**
     * 初始化列表组件
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shares the topics list, so onEventBus mutates that same list instead of
        // creating a new one.
        adapter = new VSimpleAdapter(activity, topics);

        // 关闭滑动删除
        adapter.setSwipe(false);

        adapter.setShowInfo(true);

        // 使用空布局包装 adapter
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);

        loadMoreView = new VLoadMoreView(activity);
        // Order matters: the load-more wrapper is outermost around the empty wrapper, and it is
        // the one given to the RecyclerView.
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);

        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * 设置条目点击事件
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                // Action 0 is an item tap; any other action is ignored.
                TopicModel topic = (TopicModel) object;
                switch (action) {
                    case 0:
                        // 点击条目
                        VParams params = new VParams();
                        params.what = topic.topicId;
                        VNavRouter.goTopicDetails(activity, params);
                        break;
                }
            }
        });
    }

    /**
     * 设置下拉刷新事件
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // false resets page to 1 and makes onEventBus replace the list.
                queryData(false);
            }
        });
    }

    /**
     * 设置加载更多事件回调
     */
    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // true keeps the current page and makes onEventBus append.
                queryData(true);
            }
        });
    }

    /**
     * 加载话题数据
     */
    private void loadTopicsData() {
        refreshLayout.startRefresh();
    }

    /**
     * 刷新 UI
     */
    private void refreshUI(){
        loadMoreView.setMore(isMore);
        // Pushes the flags computed in onEventBus to the footer and the empty/more state.
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 查询数据
     *
     * @param loadMore 是否是加载更多
     */
    private void queryData(final boolean loadMore) {
        if (!isLoading) {
            isLoading = true;
            if (!loadMore) {
                page = 1;
            }

            // The query is scoped to this user's id.
            TopicAPI.getInstance().queryTopics(page, size, null, userId + "", new VCallback() {
                @Override
                public void onDone(Object object) {
                    TopicResult result = VGson.parseTopicList(object.toString());
                    VFollowEvent event =  new VFollowEvent(result);
                    // The flag travels with the event because onEventBus cannot otherwise tell an
                    // append from a replace.
                    event.isLoadMore = loadMore;
                    VBus.send(event);
                }

                @Override
                public void onError(int code, String desc) {
                    // Errors also go through onEventBus, which is where isLoading is cleared and
                    // the refresh header stopped.
                    VBus.send(new VFollowEvent(desc));
                }
            });
        }
    }

    @OnClick(R.id.btn_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VFollowEvent event) {
        // Cleared for every event, success or error, so the next gesture can start a request.
        isLoading = false;

        refreshLayout.finishRefreshing();

        // Only events carrying a result change the list; the others just produce a toast.
        if (event.isRefresh && event.topicResult != null) {
            TopicResult result = event.topicResult;
            int pageIndex = result.pageIndex;
            int totalPage = result.totalPage;

            // 还有更多页时记录下次请求的页码
            if (totalPage > page) {
                // Example: with totalPage 3 and a response for pageIndex 1, page becomes 2 and
                // isMore is true. Once page reaches 3, 3 > 3 fails and isMore turns false.
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            if (event.isLoadMore) {
                topics.addAll(result.results);
            } else {
                topics.clear();
                topics.addAll(result.results);
            }
            // Counts the whole accumulated list, not just this response.
            isEmpty = topics.size() > 0 ? false : true;
            refreshUI();
        }
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }
}
