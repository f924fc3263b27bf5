/*
 * Shows the home feed: a pull-to-refresh topic list topped by a hot-channels header and a
 * hot-users header, with more pages loaded through a footer. A refresh, started on creation and
 * each time the fragment is shown again, sends two HomeAPI requests: one for hot data and one for
 * the first topic page. Each callback turns its reply into a VHomeEvent posted through VBus.
 * onEventBus, on the main thread, applies that event to the shared lists and paging fields and
 * redraws. isLoading keeps a single topic request in flight, page holds the next page to ask for,
 * and selectedIds filters topics by channel. Events reach the fragment only between onResume and
 * onPause.
 */
package com.dorravio.sinovery.main.home;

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
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.main.channel.VHeaderChannelView;
import com.dorravio.sinovery.main.user.VHeaderUserView;
import com.dorravio.sinovery.network.HomeAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VRefreshHeaderView;
import com.dorravio.sinovery.widget.VToast;
import com.dorravio.sinovery.widget.VTopicAdapter;
import com.dorravio.sinovery.widget.item.VLoadMoreView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.adapter.VMEmptyWrapper;
import com.solbetro.develop.library.tools.adapter.VMHeaderWrapper;
import com.solbetro.develop.library.tools.adapter.VMLoadMoreWrapper;
import com.solbetro.develop.library.tools.utils.VMStrUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：app 首頁界面
 */
public class HomeFragment extends VFragment {

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    /**
     * The topic adapter is wrapped in turn by the empty-view, header and load-more wrappers. Only
     * the outermost wrapper, loadMoreWrapper, is set on the RecyclerView, so whole-list
     * notifications go to it.
     */
    private VTopicAdapter adapter;
    private VMEmptyWrapper emptyWrapper;
    private VHeaderChannelView headerChannelView;
    private VHeaderUserView headerUserView;
    private VMHeaderWrapper headerWrapper;
    private VLoadMoreView loadMoreView;
    private VMLoadMoreWrapper loadMoreWrapper;

    /**
     * onEventBus fills and clears this list in place rather than reassigning it, so it stays the
     * same instance that was handed to VTopicAdapter.
     */
    private List<TopicModel> topics;
    /**
     * hotUsers and hotChannels are both set to null at each hot-data request, and the reply
     * refills at most one of them, chosen by showType. The header views are fed from these fields.
     */
    private List<UserModel> hotUsers;
    private List<ChannelModel> hotChannels;
    /**
     * Holds the channel filter. setFilterIds replaces it, and the filter button passes it to
     * MainActivity as it stands.
     */
    private List<String> selectedIds;

    // 當前請求數據是否還有更多
    private boolean isMore = false;
    /**
     * Recomputed from topics after every topic result. Together with isMore it drives the footer
     * in refreshUI.
     */
    private boolean isEmpty = true;
    // 標記當前是否正在加載數據
    private boolean isLoading = false;
    // 當前顯示熱門類型，1用戶，2频道
    private int hotType;

    // 當前頁數
    private int page = 1;
    // 當前每頁的大小
    private int size = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * 視圖創建完成調用方法
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first, because the refresh that loadHomeData starts relies on the
        // listeners and wrappers that init sets up.
        init();
        loadHomeData();
    }

    /**
     * 初始化操作
     */
    private void init() {
        // 初始化設置一個空集合
        selectedIds = new ArrayList<>();
        topics = new ArrayList<>();

        // These empty lists only last until the first hot-data request replaces them with null.
        hotUsers = new ArrayList<>();
        hotChannels = new ArrayList<>();

        // 初始化刷新佈局
        initRefreshLayout();
        // 初始化列表佈局
        initRecyclerView();

        // 設置列表項點擊事件
        setItemListener();
        // 設置下拉刷新監聽
        setRefreshListener();
        // 設置列表加載更多靜聽
        setLoadMoreListener();
        setOnScrollListener();
    }

    /**
     * 初始化下拉刷新佈局
     */
    private void initRefreshLayout() {
        // 禁止加載更多
        refreshLayout.setEnableLoadmore(false);

        // Paging is done by the footer of VMLoadMoreWrapper instead of the refresh layout, which
        // only gets the pull-down header set here.
        VRefreshHeaderView headerView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerView);
    }

    /**
     * Builds the adapter chain from the inside out: topics adapter, empty view, the channel header
     * then the user header, and finally the load-more footer, whose wrapper is the one attached to
     * the list.
     */
    private void initRecyclerView() {
        // 創建列表佈局
        layoutManager = new LinearLayoutManager(activity);
        // 設置佈局方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 設置佈局
        recyclerView.setLayoutManager(layoutManager);

        // 創建列表適配器
        adapter = new VTopicAdapter(activity, topics);
        // 創建空數據默認顯示佈局
        emptyWrapper = new VMEmptyWrapper(adapter);
        // 設置默認佈局
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);

        // 创建顶部热门通道佈局
        headerChannelView = new VHeaderChannelView(activity);
        // 创建顶部热门用户佈局
        headerUserView = new VHeaderUserView(activity);
        headerUserView.setType(0);

        // 创建顶部佈局包装
        headerWrapper = new VMHeaderWrapper(emptyWrapper);
        headerWrapper.addHeaderView(headerChannelView);
        headerWrapper.addHeaderView(headerUserView);

        // 创建加载更多佈局
        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(headerWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);
        // 设置适配器
        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * 设置列表项点击事件
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                // The object is cast before the action is checked, so every action sent by this
                // adapter must carry a TopicModel. Actions other than 0 and 19 do nothing.
                TopicModel topic = (TopicModel) object;

                VParams params = new VParams();
                switch (action) {
                    case 0:
                        // 点击列表项
                        params.what = topic.topicId;
                        VNavRouter.goTopicDetails(activity, params);
                        break;
                    case 19:
                        // 点击头像
                        params.what = topic.userId;
                        VNavRouter.goUserDetails(activity, params);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 刷新事件监听
     */
    private void setRefreshListener() {
        // A pull-down, or startRefresh from loadHomeData, reloads the hot header data and the
        // first topic page. The two requests finish independently, each posting its own event.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // 获取热门数据
                queryHotData();
                // 刷新列表
                queryData(false);
            }
        });
    }

    /**
     * 设置加载更多监听回调
     */
    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 如果当前没有加载，那么加载更多数据
                if (!isLoading) {
                    // This repeats the guard inside queryData. The request asks for the page set
                    // by the previous topic result.
                    queryData(true);
                }
            }
        });
    }

    /**
     * 监听列表滑动停止
     */
    private void setOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The adapter is told while the list is moving. Once it settles, notifying the
                // outermost wrapper rebinds the visible rows with scrolling off.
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
     * 设置频道过滤数据
     */
    public void setFilterIds(List<String> selectedIds) {
        // The list is stored by reference, not copied, and a page-1 query is sent with it. If a
        // topic request is already running, that query is dropped, but the new filter still
        // applies to the next request.
        this.selectedIds = selectedIds;
        queryData(false);
    }

    /**
     * 界面加载时获取首页数据
     */
    private void loadHomeData() {
        // Only starts the refresh animation; the data requests come from the refresh listener.
        refreshLayout.startRefresh();
    }

    /**
     * 刷新 UI 界面
     */
    private void refreshUI() {
        // Both flags come from the last topic result handled in onEventBus.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 刷新界面热门数据
     */
    private void refreshHeaderView() {
        // Reads the fields, not the event. After a hot-data reply, the list that showType did not
        // choose is null here.
        headerUserView.setData(hotUsers);
        headerChannelView.setData(hotChannels);
    }

    /**
     * 获取热门数据
     */
    private void queryHotData() {
        // Clearing both first means a reply fills only the list for its showType, and a failed or
        // empty reply leaves both null.
        hotUsers = null;
        hotChannels = null;
        HomeAPI.getInstance().queryHotData(new VCallback() {
            @Override
            public void onDone(Object object) {
                JSONObject jData = (JSONObject) object;
                // showType decides what popularData holds: 1 parses users and 2 parses channels.
                // Any other value, or a missing popularData array, parses nothing.
                hotType = jData.optInt("showType");
                JSONArray jArray = jData.optJSONArray("popularData");
                if (jArray != null) {
                    String dataStr = jArray.toString();
                    if (hotType == 1) {
                        hotUsers = VGson.parseHotUsers(dataStr);
                    } else if (hotType == 2) {
                        hotChannels = VGson.parseHotChannels(dataStr);
                    }
                }

                VHomeEvent homeEvent = new VHomeEvent();
                homeEvent.hotChannels = hotChannels;
                homeEvent.hotUsers = hotUsers;
                // isRefresh is set while result stays null. onEventBus treats that pairing as hot
                // data: it may refresh the header, but it leaves isLoading and the spinner to the
                // topic reply.
                homeEvent.isRefresh = true;
                VBus.send(homeEvent);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                VBus.send(new VHomeEvent(errMsg));
            }
        });
    }

    /**
     * 请求首页数据
     *
     * @param isLoadMore 是否加载更多，否则就刷新数据
     */
    private void queryData(final boolean isLoadMore) {
        // Only one topic request runs at a time. Later calls are dropped until onEventBus, hiding
        // the fragment or onResume clears isLoading.
        if (!isLoading) {
            isLoading = true;
            if (!isLoadMore) {
                // A refresh always restarts at page 1; a load-more keeps the page stored by the
                // previous result.
                page = 1;
            }
            // 将过滤 ID 列表转成字符串
            String ids = VMStrUtil.list2Str(selectedIds, ",");
            // isLoadMore travels in the event so onEventBus knows whether to append or replace.
            // page and size are read now, when the request is sent.
            HomeAPI.getInstance().queryHomeTopics(page, size, ids, new VCallback() {
                @Override
                public void onDone(Object object) {
                    // 获取列表数据
                    TopicResult result = VGson.parseTopicList(object.toString());
                    VHomeEvent homeEvent = new VHomeEvent(result);
                    homeEvent.isLoadMore = isLoadMore;
                    VBus.send(homeEvent);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    VBus.send(new VHomeEvent(errMsg));
                }
            });
        }
    }

    /**
     * 点击事件
     *
     * @param view v
     */
    @OnClick({R.id.btn_filter, R.id.btn_search, R.id.text_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_filter:
                ((MainActivity) activity).openChannelType(selectedIds);
                break;
            case R.id.btn_search:
            case R.id.text_search:
                VNavRouter.goSearch(activity);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus 事件接收方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VHomeEvent homeEvent) {
        // Every event but the hot-data result, which answers no topic query, ends the loading
        // state and stops the spinner.
        if (!homeEvent.isRefresh || homeEvent.result != null) {
            isLoading = false;
            refreshLayout.finishRefreshing();
        }
        if (homeEvent.isRefresh && homeEvent.result != null) {
            TopicResult result = homeEvent.result;
            int pageIndex = result.pageIndex;
            int totalPage = result.totalPage;
            // The test compares against the page that was requested. Example with totalPage 3: a
            // reply to page 1 with pageIndex 1 sets page to 2 and isMore to true. A reply to page
            // 2 sets page to 3. At page 3 the test fails, isMore becomes false and paging stops.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            if (homeEvent.isLoadMore) {
                topics.addAll(result.results);
            } else {
                // A refresh or filter change replaces the whole list, so its results never mix
                // with pages from an earlier query.
                topics.clear();
                topics.addAll(result.results);
            }
            // True only when no topics remain after the merge.
            isEmpty = topics.size() > 0 ? false : true;
            refreshUI();
        }

        // A hot-data event carrying either list refreshes the headers. Topic events carry neither
        // list. A hot reply with no popularData or an unknown showType also carries neither, so
        // the headers keep their earlier content.
        if ((homeEvent.isRefresh && homeEvent.hotUsers != null) || homeEvent.hotChannels != null) {
            // 刷新顶部热门信息
            refreshHeaderView();
        }

        // Every event, whether data or error, is passed to VToast, which decides what to show.
        VToast.show(activity, homeEvent, Toast.LENGTH_SHORT);
    }

    /**
     * 界面可见显示状态改变方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again starts a full refresh. Hiding it stops the spinner and clears
        // isLoading, so a request still pending cannot block that later refresh.
        if (!hidden) {
            loadHomeData();
        } else {
            refreshLayout.finishRefreshing();
            isLoading = false;
        }
    }

    /**
     * Registration here pairs with the unregister in onPause; greenrobot EventBus throws if the
     * same subscriber registers twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 注册 EventBus 接收消息
        EventBus.getDefault().register(this);
        // A topic load still pending may have been answered while paused, unheard: it is ended
        // and made again.
        if (isLoading) {
            refreshLayout.finishRefreshing();
            isLoading = false;
            loadHomeData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 解除 EventBus 注册
        EventBus.getDefault().unregister(this);
    }

}
