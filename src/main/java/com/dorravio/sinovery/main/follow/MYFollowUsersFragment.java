/*
 * Shows the users the current user follows as a paged list that can be pulled to refresh, loaded
 * further and unfollowed per row. Each load goes through the refresh layout: startRefresh fires
 * the onRefresh listener, which calls queryData. queryData asks UserAPI for a page and turns the
 * reply into a VFollowEvent sent through VBus. onEventBus receives that event on the main thread
 * while the fragment is started, resets isLoading and stores the page in users. It then updates
 * the footer from the page, isMore and isEmpty fields that it shares with queryData.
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
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.main.bean.UserResult;
import com.dorravio.sinovery.network.NetAPI;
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
 * 关注用户列表
 */
public class MYFollowUsersFragment extends VFragment {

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
     * Handed to the adapter once; later pages are written into this same list by clear and addAll.
     */
    private List<UserModel> users;

    /**
     * Paging state. isLoading allows one request at a time and is cleared in onEventBus() and
     * onStop().
     */
    private boolean isMore = false;
    private boolean isEmpty = true;
    private boolean isLoading = false;
    /**
     * Page the next query sends, 1-based; set back to 1 for a pull refresh and to pageIndex + 1
     * after each page that has a successor.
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
        // Builds the adapters and listeners before the first load, which depends on them.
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
     * 初始化刷新布局
     */
    private void initRefreshLayout() {
        // Pull-up loading on the layout is disabled; the load-more wrapper's listener asks for
        // later pages.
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

        // The item adapter is wrapped by the empty-layout wrapper and then by the load-more
        // wrapper, and the outermost wrapper is the one set on the RecyclerView.
        adapter = new VSimpleAdapter(activity, users);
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
                // Items come from the UserModel list given to the adapter, so the cast matches.
                UserModel user = (UserModel) object;
                switch (action) {
                    // 点击条目，打开用户详情
                    case 0:
                        VParams params = new VParams();
                        params.what = user.userId;

                        VNavRouter.goUserDetails(activity, params);
                        break;
                    // 取消关注
                    case 17:
                        unfollow(user.userId);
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
                // Refresh always restarts at page 1 and the answer replaces the list.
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
                // Asks for the next page in page; its result is appended to users.
                queryData(true);
            }
        });
    }

    /**
     * 加载用户数据
     */
    private void loadUsersData() {
        // Goes through startRefresh so the header animates and the onRefresh listener issues
        // queryData(false).
        refreshLayout.startRefresh();
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        // Called only after a page has been merged, so isMore and isEmpty describe the current
        // list.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 请求数据，下拉刷新或加载更多
     *
     * @param loadMore 是否加载更多
     */
    private void queryData(final boolean loadMore) {
        // Skips the call while a request is pending. Both callback paths post an event, and that
        // event (or onStop) resets the flag.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (!loadMore) {
            page = 1;
        }
        // 3 为关注用户类型
        UserAPI.getInstance().queryFollowData(NetAPI.TYPE_USER, page, size, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Parsing happens in the callback, but users is changed only in onEventBus on the
                // main thread; isLoadMore carries the append-or-replace choice.
                UserResult result = VGson.parseUserList(object.toString());
                VFollowEvent event = new VFollowEvent(result);
                event.isLoadMore = loadMore;
                VBus.send(event);
            }

            @Override
            public void onError(int code, String desc) {
                // A failure sends only the message; onEventBus ends the refresh and frees the
                // guard with the list unchanged.
                VBus.send(new VFollowEvent(desc));
            }
        });
    }

    /**
     * 取消关注
     *
     * @param userId 用户ID
     */
    private void unfollow(int userId) {
        showProgressDialog();
        UserAPI.getInstance().unfollowUser(userId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // This event also closes the progress dialog opened above. It is sent before the
                // reload, so it releases no guard of the reload.
                VBus.send(new VFollowEvent(R.string.unfollowed));
                loadUsersData();
            }

            @Override
            public void onError(int code, String desc) {
                // The event closes the dialog on failure too; the list is not reloaded.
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
        // Runs for every VFollowEvent, including errors and unfollow messages, so any answer stops
        // the spinner and re-enables queryData.
        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();
        if (event.isRefresh) {
            // Events with no user result, such as topic pages or plain messages, leave the list
            // alone.
            if (event.userResult != null) {

                UserResult result = event.userResult;
                int pageIndex = result.pageIndex;
                int totalPage = result.totalPage;
                // Example: requesting page 2 of 2 gives totalPage 2, 2 > 2 is false, so isMore
                // turns false and page stays 2. Requesting page 1 of 2 sets page to pageIndex + 1
                // = 2.
                if (totalPage > page) {
                    page = pageIndex + 1;
                    isMore = true;
                } else {
                    isMore = false;
                }
                if (event.isLoadMore) {
                    users.addAll(result.results);
                } else {
                    users.clear();
                    users.addAll(result.results);
                }
                // isEmpty is true only when the merged list has no rows.
                isEmpty = users.size() > 0 ? false : true;

                refreshUI();
            }
        }
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResume() {
        // The first resume follows the load from onActivityCreated, and isLoading turns a
        // duplicate query into a no-op. After onStop cleared the flag, each resume reloads page 1.
        super.onResume();
        loadUsersData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onStop, so events sent while stopped reach no handler here.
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
