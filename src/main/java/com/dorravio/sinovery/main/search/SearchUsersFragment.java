/*
 * Shows the users found for one search word as a paged list with pull-to-refresh, load-more and an
 * empty view. A refresh or a load-more calls queryData, whose network callback sends a
 * VSearchEvent over VBus. onEventBus, subscribed only while the fragment is started, takes that
 * event on the main thread, moves the page counter, updates the shared users list and redraws
 * through the adapter chain. Following or unfollowing a row also ends in a VSearchEvent and then
 * reloads page one. The word argument must be set by newInstance before onCreate reads it.
 */
package com.dorravio.sinovery.main.search;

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
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.main.bean.UserResult;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.SearchAPI;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.utils.VModelUtil;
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
 * 搜索用户结果列表
 */
public class SearchUsersFragment extends VFragment {

    @BindView(R.id.refresh_layout) TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    /**
     * Rows shown by the list. The list is created once in init, handed to VSimpleAdapter in
     * initRecyclerView, and changed in place by onEventBus.
     */
    private List<UserModel> users;
    private VSimpleAdapter adapter;

    // 空视图布局管理器器
    private VMEmptyWrapper emptyWrapper;
    // 加载更多布局管理器器
    private VMLoadMoreWrapper loadMoreWrapper;
    private VLoadMoreView loadMoreView;
    // 列表布局样式管理器
    private LinearLayoutManager layoutManager;

    /**
     * Whether a later page exists. It is set in onEventBus from the result's totalPage, and
     * refreshUI passes it to the load-more view and wrapper.
     */
    private boolean isMore = false;
    /**
     * True while users holds no rows, so it starts true before the first result arrives.
     */
    private boolean isEmpty = true;
    /**
     * Guards queryData against overlapping requests; onEventBus clears it, so every request path
     * must end in a VSearchEvent, and so does onStop, after which that event would be lost.
     */
    private boolean isLoading = false;
    /**
     * Page number the next queryData asks for. A refresh resets it to 1, and each result moves it
     * to pageIndex + 1 while more pages remain.
     */
    private int page = 1;
    /**
     * Rows asked for per page.
     */
    private int size = 15;

    private String word;

    public static SearchUsersFragment newInstance(String word) {
        SearchUsersFragment fragment = new SearchUsersFragment();
        Bundle args = new Bundle();
        args.putString("word", word);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the Bundle that newInstance sets, since getArguments() is read without a null
        // check.
        word = getArguments().getString("word");
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first, because the refresh that loadUsersData starts uses the listeners
        // and adapters set up there.
        init();

        loadUsersData();
    }

    /**
     * 初始化
     */
    private void init() {
        users = new ArrayList<>();

        initRefreshLayout();
        initRecyclerView();

        setItemListener();
        setRefreshListener();
        setLoadMoreListener();
    }

    /**
     * 初始化触摸刷新view
     */
    private void initRefreshLayout() {
        // More rows come from the load-more wrapper at the end of the list, not from the layout's
        // pull-up gesture.
        refreshLayout.setEnableLoadmore(false);
        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    /**
     * 初始化列表view
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VSimpleAdapter(activity, users);
        adapter.setShowBtn(true);
        adapter.setSwipe(false);
        // 初始化空类包装类
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);
        // 初始化加载跟多包装类
        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);

        // The adapters nest as VSimpleAdapter inside VMEmptyWrapper inside VMLoadMoreWrapper, and
        // only the outermost one is set on the list, so refreshUI talks to loadMoreWrapper.
        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * 设置 item 点击事件监听
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override public void onItemAction(int action, Object object) {
                // Every action from the adapter arrives with a UserModel. Action 0 opens that
                // user's details, 32 toggles follow according to VModelUtil.isFollow, and any
                // other code is ignored.
                UserModel user = (UserModel) object;
                switch (action) {
                    case 0:
                        VParams params = new VParams();
                        params.what = user.userId;
                        VNavRouter.goUserDetails(activity, params);
                        break;
                    case 32:
                        // When isSignDialog returns false, the action stops here and no request is
                        // sent.
                        if (!isSignDialog()) return;
                        if (VModelUtil.isFollow(object)) {
                            unfollow(user.userId);
                        } else {
                            follow(user.userId);
                        }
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
            @Override public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // 刷新数据
                queryData(false);
            }
        });
    }

    /**
     * 设置列表加载更多时监听
     */
    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                // 加载下一页数据
                queryData(true);
            }
        });
    }

    /**
     * 加载用户数据
     */
    private void loadUsersData() {
        // Starts the header refresh, and the listener from setRefreshListener then runs
        // queryData(false), so every full reload passes the isLoading guard.
        refreshLayout.startRefresh();
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        // 加载更多 view
        loadMoreView.setMore(isMore);
        // 适配器
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 分页查询数据
     */
    private void queryData(final boolean loadMore) {
        // A call made while a request is still open returns at once, so a pull-to-refresh during a
        // load-more, or the reverse, is dropped rather than queued.
        if (isLoading) return;
        isLoading = true;
        if (!loadMore) {
            // Load-more keeps the page that the last result advanced to, while a refresh starts
            // over at page 1.
            page = 1;
        }

        // Both callbacks post to VBus instead of touching views, and the subscriber runs on the
        // main thread. loadMore rides on the event so the handler knows whether to append rows or
        // replace them.
        SearchAPI.getInstance().search(page, size, word, NetAPI.TYPE_USER, new VCallback() {
            @Override public void onDone(Object object) {
                UserResult result = VGson.parseUserList(object.toString());
                VSearchEvent event = new VSearchEvent(result);
                event.isLoadMore = loadMore;
                VBus.send(event);
            }

            @Override public void onError(int code, String desc) {
                // The error event carries no userResult, so onEventBus skips the list update, ends
                // the loading state and shows the message.
                VBus.send(new VSearchEvent(NetAPI.TYPE_USER, desc));
            }
        });
    }

    /**
     * 关注用户
     */
    private void follow(int userId) {
        // Nothing is sent unless isUserInfoIntegrityDialog returns true. The progress dialog
        // opened next is closed by onEventBus when the result event arrives.
        if (isUserInfoIntegrityDialog()) {
            showProgressDialog();
            UserAPI.getInstance().followUser(userId, new VCallback() {
                @Override public void onDone(Object object) {
                    // On success the list reloads from page 1 to show the new follow state. The
                    // message event goes first, so that it does not end the reload.
                    VBus.send(new VSearchEvent(NetAPI.TYPE_USER, R.string.following));
                    loadUsersData();
                }

                @Override public void onError(int code, String desc) {
                    VBus.send(new VSearchEvent(NetAPI.TYPE_USER, desc));
                }
            });
        }
    }

    /**
     * 取消关注用户
     */
    private void unfollow(int userId) {
        // Same flow as follow, but with the unfollowed message.
        if (isUserInfoIntegrityDialog()) {
            showProgressDialog();
            UserAPI.getInstance().unfollowUser(userId, new VCallback() {
                @Override public void onDone(Object object) {
                    VBus.send(new VSearchEvent(NetAPI.TYPE_USER, R.string.unfollowed));
                    loadUsersData();
                }

                @Override public void onError(int code, String desc) {
                    VBus.send(new VSearchEvent(NetAPI.TYPE_USER, desc));
                }
            });
        }
    }

    /**
     * 接收广播事件的方法，必须添加该注解
     *
     * @param event 根据参数自动判定接收特定类型事件，并执行该方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VSearchEvent event) {
        // The other result fragments' events come here too and are left to them. Every user
        // search event, including follow results and errors, clears the dialog, the loading flag
        // and the refresh header.
        if (event.type != NetAPI.TYPE_USER) return;
        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();

        if (event.isRefresh && event.userResult != null) {
            UserResult result = event.userResult;
            int pageIndex = result.pageIndex;
            int totalPage = result.totalPage;
            // Worked example: page 1 is asked, and a result with pageIndex 1 and totalPage 3 sets
            // page to 2 and isMore to true. Later, with page 3 and totalPage 3, the test is false,
            // isMore goes false and page stays where it is.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            // Load-more appends the page's rows, and a refresh replaces the whole list.
            if (event.isLoadMore) {
                users.addAll(result.results);
            } else {
                users.clear();
                users.addAll(result.results);
            }
            // Tested on the whole list, not on the last page: appending an empty page to 15 rows
            // leaves isEmpty false.
            isEmpty = users.size() > 0 ? false : true;
            refreshUI();
        }
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override public void onResume() {
        super.onResume();
        // This also runs right after onActivityCreated on the first start. If the first request is
        // still open, the second queryData returns at the isLoading check; on each later return to
        // the fragment, the list reloads from page 1.
        loadUsersData();
    }

    /**
     * Subscribed only between onStart and onStop; onEventBus receives nothing outside that window,
     * so onStop ends the refresh whose result would be lost, and onResume loads again.
     */
    @Override public void onStart() {
        super.onStart();
        // 这里注册广播
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        // 这里取消注册广播
        EventBus.getDefault().unregister(this);
        dismissDialog();
        refreshLayout.finishRefreshing();
        isLoading = false;
    }
}
