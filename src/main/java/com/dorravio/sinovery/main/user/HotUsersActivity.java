/*
 * Shows a paged list of recommended users with pull-to-refresh, load-more paging and follow
 * buttons. Each fresh load starts the refresh layout, whose listener calls queryData(false), while
 * the load-more footer calls queryData(true). HomeAPI and UserAPI callbacks post VFollowEvent
 * objects through VBus. onEventBus closes the progress dialog, ends the refresh, updates the
 * paging state and the shared users list, then shows a toast. A successful follow or unfollow
 * sends a message-only event and then reloads the whole list from page 1.
 */
package com.dorravio.sinovery.main.user;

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
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.main.bean.UserResult;
import com.dorravio.sinovery.main.follow.VFollowEvent;
import com.dorravio.sinovery.network.HomeAPI;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推荐用户界面
 */
public class HotUsersActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarText;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private VMEmptyWrapper emptyWrapper;
    private VLoadMoreView loadMoreView;
    private VMLoadMoreWrapper loadMoreWrapper;

    private VSimpleAdapter adapter;
    /**
     * Same list object passed to VSimpleAdapter; onEventBus changes it in place rather than
     * replacing it.
     */
    private List<UserModel> users;

    // 数据加载相关
    private boolean isMore = false;
    private boolean isEmpty = true;
    /**
     * Set by queryData and cleared by every VFollowEvent, so only one list request runs at a time;
     * refresh or load-more triggers that arrive meanwhile are dropped.
     */
    private boolean isLoading = false;
    /**
     * Next page to request: reset to 1 for a refresh and moved to pageIndex + 1 when more pages
     * remain.
     */
    private int page = 1;
    private int size = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        ButterKnife.bind(activity);

        init();
        // Must follow init, because init attaches the refresh listener that this first refresh
        // relies on to call queryData.
        loadUsersData();
    }

    private void init() {
        titleBarText.setText(R.string.hot_users);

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
        // Pull-up loading in the refresh layout is turned off; paging goes through the
        // VMLoadMoreWrapper footer instead.
        refreshLayout.setEnableLoadmore(false);
        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }


    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Adapter chain, inner to outer: VSimpleAdapter over users, then VMEmptyWrapper with the
        // common empty layout, then VMLoadMoreWrapper with a VLoadMoreView footer.
        adapter = new VSimpleAdapter<>(activity, users);
        adapter.setShowBtn(true);
        adapter.setSwipe(false);
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);
        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);
        recyclerView.setAdapter(loadMoreWrapper);
    }

    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                UserModel model = (UserModel) object;
                switch (action) {
                    // Action 0 opens the user's profile with the user id in VParams.what.
                    case 0:
                        VParams params = new VParams();
                        params.what = model.userId;
                        VNavRouter.goUserDetails(activity, params);
                        break;
                    // Action 32 toggles following. It is dropped when isSignDialog() returns
                    // false; otherwise isFllow 0 follows and any other value unfollows.
                    case 32:
                        if (!isSignDialog()) {
                            return;
                        }
                        if (model.isFllow == 0) {
                            follow(model.userId);
                        } else {
                            unfollow(model.userId);
                        }
                        break;
                }
            }
        });
    }

    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull always reloads from page 1, and the response then replaces all rows.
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
                queryData(true);
            }
        });
    }

    /**
     * 加载用户数据
     */
    private void loadUsersData() {
        // Loads by starting the refresh layout. Its onRefresh listener runs queryData(false), and
        // onEventBus calls finishRefreshing when any VFollowEvent arrives.
        refreshLayout.startRefresh();
    }

    /**
     * 刷新列表界面
     */
    private void refreshUI() {
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 获取推荐用户数据
     */
    private void queryData(final boolean loadMore) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (!loadMore) {
            page = 1;
        }
        // On success the parsed page is tagged with loadMore so onEventBus knows whether to
        // append; an error sends only the description, which leaves the list as it was.
        HomeAPI.getInstance().queryHotUsers(page, size, new VCallback() {
            @Override
            public void onDone(Object object) {
                UserResult userResult = VGson.parseUserList(object.toString());
                VFollowEvent event = new VFollowEvent(userResult);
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
     * 关注用户
     *
     * @param userId
     */
    private void follow(int userId) {
        // Following is dropped when isUserInfoIntegrityDialog() returns false, before any dialog
        // or request starts; unfollow makes no such check.
        if (!isUserInfoIntegrityDialog()) {
            return;
        }
        // Closed by dismissDialog in onEventBus, on success and on error alike.
        showProgressDialog();
        UserAPI.getInstance().followUser(userId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Reloads from page 1 and replaces the list with fresh rows. The message event
                // goes first, as it carries no userResult: it only closes the dialog, ends any
                // refresh and shows a toast.
                VBus.send(new VFollowEvent(R.string.following));
                loadUsersData();
            }

            @Override
            public void onError(int code, String desc) {
                // Error text only: onEventBus closes the progress dialog and shows the text, and
                // the list stays unchanged.
                VBus.send(new VFollowEvent(desc));
            }
        });
    }

    /**
     * 取关用户
     *
     * @param userId
     */
    private void unfollow(int userId) {
        showProgressDialog();
        UserAPI.getInstance().unfollowUser(userId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Same as after following: a message-only event, then a full reload.
                VBus.send(new VFollowEvent(R.string.unfollowed));
                loadUsersData();
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VFollowEvent(desc));
            }
        });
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
        // These three steps run for every event, so a failed request also releases isLoading and
        // later refreshes are not blocked.
        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();

        if (event.isRefresh && event.userResult != null) {
            UserResult userResult = event.userResult;
            int pageIndex = userResult.pageIndex;
            int totalPage = userResult.totalPage;
            // Example: page 1 with totalPage 4 and pageIndex 1 sets page to 2 and isMore to true.
            // Once totalPage is no longer greater than page, isMore is false and the footer stops
            // loading.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            if (event.isLoadMore) {
                users.addAll(userResult.results);
            } else {
                // A refresh replaces all rows, so the reload after a follow or unfollow does not
                // duplicate users.
                users.clear();
                users.addAll(userResult.results);
            }
            // Recomputed from the whole list, so an empty extra page after earlier rows does not
            // bring up the empty view.
            isEmpty = users.size() > 0 ? false : true;
            refreshUI();

        }

        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

}
