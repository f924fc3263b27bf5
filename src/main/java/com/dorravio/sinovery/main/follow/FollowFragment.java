/*
 * Shows a refreshable, paged list of topics from what the user follows, with a header of followed
 * users and an empty view filled with channel types. Each refresh starts three network requests,
 * and their callbacks never touch the list. They post VFollowEvent objects on VBus, and
 * onEventBus, subscribed on the main thread, merges them into topics, followUsers and the paging
 * flags. Loading waits until onHiddenChanged first sees the fragment shown to a signed-in user and
 * clears isFirst. After that, each resume or reshow starts a refresh.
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
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.bean.ChannelTypeModel;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.main.bean.UserResult;
import com.dorravio.sinovery.main.user.VHeaderUserView;
import com.dorravio.sinovery.network.HomeAPI;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VRefreshHeaderView;
import com.dorravio.sinovery.widget.VToast;
import com.dorravio.sinovery.widget.VTopicAdapter;
import com.dorravio.sinovery.widget.item.VFollowEmptyView;
import com.dorravio.sinovery.widget.item.VLoadMoreView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.adapter.VMEmptyWrapper;
import com.solbetro.develop.library.tools.adapter.VMHeaderWrapper;
import com.solbetro.develop.library.tools.adapter.VMLoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowFragment extends VFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;

    /**
     * The adapters nest as loadMoreWrapper around headerWrapper around emptyWrapper around
     * adapter; only the outermost one is set on the RecyclerView, so full rebinds go through
     * loadMoreWrapper.
     */
    private VMHeaderWrapper headerWrapper;
    private VMEmptyWrapper emptyWrapper;
    private VMLoadMoreWrapper loadMoreWrapper;

    private LinearLayoutManager layoutManager;
    private VLoadMoreView loadMoreView;
    private VTopicAdapter adapter;
    private List<TopicModel> topics;
    private List<ChannelTypeModel> channelTypes;
    private List<UserModel> followUsers;
    private VHeaderUserView headerUserView;
    private VFollowEmptyView emptyView;

    /**
     * True until the fragment is first shown to a signed-in user; while it is set, loadFollowData
     * does nothing.
     */
    private boolean isFirst = true;
    /**
     * Set from each topic result: true while the server's totalPage is above the current page.
     */
    private boolean isMore = false;
    /**
     * True when topics holds no item after the last topic result; it goes with isMore to
     * loadMoreWrapper.refresh.
     */
    private boolean isEmpty = true;
    /**
     * Keeps topic queries from overlapping. It is cleared by every VFollowEvent but the followed
     * users', on each visibility change and on pause.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    private void init() {

        // This one list object is handed to VTopicAdapter, so later results must be put into it
        // with clear and addAll, never by assigning a new list; it must exist before
        // initRecyclerView runs.
        topics = new ArrayList<>();
        followUsers = new ArrayList<>();

        initRefreshLayout();
        initRecyclerView();
        setItemListener();
        setRefreshListener();
        setLoadMoreListener();
        setOnScrollListener();
    }

    private void initRefreshLayout() {

        // The layout's own pull-up loading is off; further pages come from loadMoreWrapper's
        // load-more listener instead.
        refreshLayout.setEnableLoadmore(false);
        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VTopicAdapter(activity, topics);
        emptyView = new VFollowEmptyView(activity);

        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(emptyView);

        headerUserView = new VHeaderUserView(activity);
        headerUserView.setType(1);

        headerWrapper = new VMHeaderWrapper(emptyWrapper);
        headerWrapper.addHeaderView(headerUserView);

        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(headerWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);

        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * 设置 Item 监听
     */
    private void setItemListener() {

        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                // The item object is cast to TopicModel before the action is checked; action 0
                // opens the topic, 19 opens its author, and any other action does nothing.
                TopicModel topic = (TopicModel) object;
                VParams params = new VParams();
                switch (action) {
                    // 跳转到 Topic 详情
                    case 0:
                        params.what = topic.topicId;
                        VNavRouter.goTopicDetails(activity, params);
                        break;
                    // 点击用户封面跳转到用户详情
                    case 19:
                        params.what = topic.userId;
                        VNavRouter.goUserDetails(activity, params);
                        break;
                }
            }
        });
    }

    /**
     * 设置列表刷新监听
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Three independent requests start here. The topic page's event (or an error)
                // stops the refresh indicator and clears isLoading; the followed users' does not.
                queryChannelTypes();
                queryFollowUsers();
                queryData(false);
            }
        });
    }

    /**
     * 设置加载更多监听
     */
    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // queryData checks isLoading too, so this check only saves the call.
                if (!isLoading) {
                    queryData(true);
                }
            }
        });
    }

    /**
     * 设置滚动监听，滚动停止通知列表更新数据
     */
    private void setOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the adapter is told so and the whole list is rebound
                // through the outermost wrapper; during drag or fling the adapter is only flagged
                // as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.setScrolling(false);
                    loadMoreWrapper.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadFollowData() {

        // Returns before the first shown-and-signed-in pass in onHiddenChanged, and whenever no
        // user is signed in; otherwise starting the refresh header sets off the listener from
        // setRefreshListener.
        if (!isSign() || isFirst) {
            return;
        }
        refreshLayout.startRefresh();
    }

    /**
     * 刷新数据 UI
     */
    public void refreshUI() {

        // Pushes the flags last set by onEventBus to the footer view and to the outermost wrapper.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 更新 Header 数据 UI
     */
    private void refreshHeaderView() {
        // Called from onEventBus for a followed-users result; followUsers was set from that result
        // in the network callback before the event was sent.
        headerUserView.setData(followUsers);
    }

    /**
     * 查询频道类型
     */
    private void queryChannelTypes() {
        HomeAPI.getInstance().queryChannelType(new VCallback() {
            @Override
            public void onDone(Object object) {
                // Parsing runs in the callback and only the view update is posted through
                // runOnUiThread; errors are ignored, so the empty view keeps its earlier channel
                // types.
                channelTypes = VGson.parseChannelType(object.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setData(channelTypes);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * 查询关注用户
     */
    private void queryFollowUsers() {
        // Cleared when each query starts; the request asks for page 1 with a size of 10, and
        // onDone stores result.results before sending the event so the header reads the new list.
        followUsers = null;
        UserAPI.getInstance().queryFollowData(NetAPI.TYPE_USER, 1, 10, new VCallback() {
            @Override
            public void onDone(Object object) {

                UserResult result = VGson.parseUserList(object.toString());
                followUsers = result.results;
                VBus.send(new VFollowEvent(result));
            }

            @Override
            public void onError(int code, String desc) {

                VBus.send(new VFollowEvent(desc));
            }
        });
    }

    private int page = 1;
    private int size = 15;

    /**
     * 查询数据
     *
     * @param loadMore true 表示加载更多
     */
    private void queryData(final boolean loadMore) {
        // Only one topic query runs at a time. A refresh resets page to 1, while a load-more keeps
        // the page that the last result pointed to.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (!loadMore) {
            page = 1;
        }

        // The callback only posts an event tagged with loadMore, so every change to topics happens
        // on the main thread in onEventBus.
        HomeAPI.getInstance().queryFollowTopics(page, size, new VCallback() {
            @Override
            public void onDone(Object object) {
                TopicResult result = VGson.parseTopicList(object.toString());
                VFollowEvent event = new VFollowEvent(result);
                event.isLoadMore = loadMore;
                VBus.send(event);
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VFollowEvent(desc));
            }
        });
    }

    /**
     * Both the search button and the search text open the search screen.
     */
    @OnClick({R.id.btn_search, R.id.text_search})
    public void onClick() {
        VNavRouter.goSearch(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VFollowEvent event) {

        // Runs for every event but the followed users' result, which answers no topic query.
        if (event.userResult == null) {
            isLoading = false;
            refreshLayout.finishRefreshing();
        }

        if (event.isRefresh && event.topicResult != null) {
            TopicResult result = event.topicResult;
            int pageIndex = result.pageIndex;
            int totalPage = result.totalPage;
            // With totalPage 3, a refresh answer with pageIndex 1 sets page to 2 and isMore true,
            // and loading more then sets page to 3. The page-3 answer finds 3 > 3 false and sets
            // isMore false.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }

            // A load-more result is appended, while a refresh result replaces the list.
            if (event.isLoadMore) {
                topics.addAll(result.results);
            } else {
                topics.clear();
                topics.addAll(result.results);
            }
            isEmpty = topics.size() > 0 ? false : true;
            refreshUI();
        }
        // The followed users' result only updates the header; it leaves topics and the paging
        // flags as they were.
        if (event.isRefresh && event.userResult != null) {
            refreshHeaderView();
        }

        // Every event reaches VToast.show, whichever branches ran above.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 切换状态只加载一次
        if (!hidden && isFirst && isSign()) {
            isFirst = false;
            loadFollowData();
        } else {
            // 切换到别的 fragment 是也要关闭刷新
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            isLoading = false;
            if (!hidden) {
                loadFollowData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until onHiddenChanged clears isFirst this call does nothing, so the first load waits for
        // the fragment to be shown.
        loadFollowData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
        // An answer that comes while paused is not heard: the refresh ends here, and onResume
        // loads again.
        refreshLayout.finishRefreshing();
        isLoading = false;
    }

}
