/*
 * Shows the topics the user follows as a paged list with pull-to-refresh, load-more and unfollow
 * per item. A load starts by calling startRefresh on the refresh layout, whose onRefresh listener
 * calls queryData. queryData asks UserAPI for one page, and the callback sends the answer as a
 * VFollowEvent through VBus instead of touching views. onEventBus runs on the main thread while
 * the fragment is registered between onStart and onStop. It clears the isLoading guard, appends
 * the page to topics or replaces them with it, and passes isMore and isEmpty to the load-more
 * wrapper.
 */
package com.dorravio.sinovery.main.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.network.UserAPI;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注话题列表
 */
public class MYFollowTopicsFragment extends VFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;
    private VSimpleAdapter adapter;
    private VMEmptyWrapper emptyWrapper;
    private VMLoadMoreWrapper loadMoreWrapper;
    private VLoadMoreView loadMoreView;

    /**
     * Backing list given to the adapter; onEventBus clears and refills it but never assigns a new
     * list.
     */
    private List<TopicModel> topics;

    /**
     * Paging state. isMore and isEmpty feed refreshUI(); isLoading allows one request at a time
     * and is cleared in onEventBus() and onStop().
     */
    private boolean isMore = false;
    private boolean isEmpty = true;
    private boolean isLoading = false;
    /**
     * Next page to request, starting at 1; a pull refresh resets it to 1 and onEventBus moves it
     * on from the server's pageIndex.
     */
    private int page = 1;
    private int size = 15;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init has to run first, because loadTopicsData relies on the refresh listener and
        // adapters that init sets up.
        init();
        loadTopicsData();
    }

    /**
     * 初始化
     */
    private void init() {
        topics = new ArrayList<>();

        initRefreshLayout();
        initRecyclerView();
        setItemListener();
        setRefreshListener();
        setLoadMoreListener();
    }

    /**
     * 初始化刷新布局
     */
    private void initRefreshLayout() {
        // The layout's own pull-up loading is off; later pages are requested through
        // loadMoreWrapper's listener instead.
        refreshLayout.setEnableLoadmore(false);

        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Adapters nest outward: items, then the empty-layout wrapper, then the load-more footer;
        // the RecyclerView gets the outermost one, which refreshUI updates.
        adapter = new VSimpleAdapter(activity, topics);
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);
        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);
        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * 列表监听事件
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                // The cast holds because the adapter was built over the TopicModel list.
                TopicModel topic = (TopicModel) object;
                switch (action) {
                    // 点击条目，打开话题详情
                    case 0:
                        VParams params = new VParams();
                        params.what = topic.topicId;

                        VNavRouter.goTopicDetails(activity, params);
                        break;
                    // 取消关注
                    case 17:
                        unfollow(topic.topicId);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 下拉刷新监听事件
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull refresh asks for page 1, and onEventBus replaces the list with that page.
                queryData(false);
            }
        });
    }

    /**
     * 加载更多监听事件
     */
    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the value held in page, which the last answer set to pageIndex + 1;
                // onEventBus appends the result.
                queryData(true);
            }
        });
    }

    /**
     * 加载主题数据
     */
    private void loadTopicsData() {
        // Does not call queryData itself; starting the refresh shows the header and reaches
        // queryData(false) through the onRefresh listener.
        refreshLayout.startRefresh();
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        // Both flags come from the last merged page; refreshUI is called only after onEventBus has
        // updated topics.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 请求数据，下拉刷新或加载更多
     *
     * @param loadMore 是否加载更多
     */
    private void queryData(final boolean loadMore) {
        // Drops a request while another is in flight. The flag is cleared on stop or when a
        // VFollowEvent arrives, so every callback path must post one.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (!loadMore) {
            page = 1;
        }
        // 1 为关注话题类型
        UserAPI.getInstance().queryFollowData(NetAPI.TYPE_TOPIC, page, size, new VCallback() {
            @Override
            public void onDone(Object object) {
                // The list is not touched here; the parsed page goes to onEventBus on the main
                // thread, and isLoadMore tells it whether to append or replace.
                TopicResult result = VGson.parseTopicList(object.toString());
                VFollowEvent event = new VFollowEvent(result);
                event.isLoadMore = loadMore;
                VBus.send(event);
            }

            @Override
            public void onError(int code, String desc) {
                // A failed query carries only the message, so onEventBus frees the guard and ends
                // the refresh but leaves the list unchanged.
                VBus.send(new VFollowEvent(desc));
            }
        });
    }

    /**
     * 取消关注
     *
     * @param topicId 话题ID
     */
    private void unfollow(int topicId) {
        showProgressDialog();
        TopicAPI.getInstance().unfollowTopic(topicId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // This event also dismisses the progress dialog shown above. It is sent before the
                // reload, so it releases no guard of the reload.
                VBus.send(new VFollowEvent(R.string.unfollowed));
                loadTopicsData();
            }

            @Override
            public void onError(int code, String desc) {
                // On failure the event still closes the progress dialog; no reload follows.
                VBus.send(new VFollowEvent(desc));
            }
        });
    }

    /**
     * 处理消息事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VFollowEvent event) {
        // These three steps run for every event, including errors and unfollow messages, so each
        // callback path ends the spinner and lets queryData run again.
        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();
        if (event.isRefresh) {
            // Events without a topic result, such as the users list's pages or plain messages,
            // skip the list update.
            if (event.topicResult != null) {

                TopicResult result = event.topicResult;
                int pageIndex = result.pageIndex;
                int totalPage = result.totalPage;
                // Compares the total with the requested page, then advances from the server's
                // pageIndex. For example, with page 1, pageIndex 1 and totalPage 3, page becomes 2
                // and isMore is true. When page 3 arrives, 3 > 3 is false, so isMore becomes false
                // and page stays 3.
                if (totalPage > page) {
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
                // An empty first page sets isEmpty; an appended page keeps it false while earlier
                // rows remain.
                isEmpty = topics.size() > 0 ? false : true;

                refreshUI();
            }
        }
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResume() {
        // On first display this follows the load started in onActivityCreated, and isLoading drops
        // the second query if the first is still pending. After a stop, onStop has cleared the
        // flag, so resuming reloads page 1.
        super.onResume();
        // 重新加载，刷新已关注
        loadTopicsData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; onEventBus receives events only between the two
        // calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // An answer that comes while stopped is not heard: the refresh ends here, and onResume
        // loads again.
        refreshLayout.finishRefreshing();
        isLoading = false;
    }
}
