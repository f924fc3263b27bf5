/*
 * Shows one user's profile: a header with that user's details and a follow button above a paged
 * list of that user's topics, which loads further pages when the bottom is reached. init reads the
 * user id from the launch parameters, builds the nested list adapters, then starts the profile
 * request and the first-page topic request. Every network callback, success or error, reports back
 * through a VUserEvent posted on VBus, and onEventBus, running on the main thread, applies it: it
 * updates paging state and the list, refreshes the header, dismisses the progress dialog and
 * passes the event to a toast. The fields isLoading, page, isMore and isEmpty are shared between
 * the request methods and onEventBus.
 */
package com.dorravio.sinovery.main.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.utils.VModelUtil;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;
import com.dorravio.sinovery.widget.VTopicAdapter;
import com.dorravio.sinovery.widget.item.VLoadMoreView;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.adapter.VMEmptyWrapper;
import com.solbetro.develop.library.tools.adapter.VMHeaderWrapper;
import com.solbetro.develop.library.tools.adapter.VMLoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 个人详情页面
 */
public class UserDetailsActivity extends VActivity {

    // 相关视图
    private UserDetailsHeaderView userHeaderView;
    // 底部加载更多 View
    private VLoadMoreView loadMoreView;
    /**
     * Looked up in the header view after it is built; its click handler decides at click time,
     * from the current user field, whether to follow or unfollow.
     */
    private Button followBtn;

    // 用户信息
    private int userId;
    /**
     * Last parsed profile, assigned in the profile callback before its event is posted, so
     * refreshHeaderView and the follow button read the fresh value.
     */
    private UserModel user;
    /**
     * Created once in init and handed to VTopicAdapter; onEventBus clears and extends this same
     * list, then refreshes through the wrappers.
     */
    private List<TopicModel> topics;

    private LinearLayoutManager layoutManager;
    private VTopicAdapter adapter;
    private VMHeaderWrapper headerWrapper;
    private VMEmptyWrapper emptyWrapper;
    /**
     * Outermost adapter and the one attached to the RecyclerView, so refreshes and data-set
     * notifications go through it.
     */
    private VMLoadMoreWrapper loadMoreWrapper;

    /**
     * isLoading stops a second topic request from starting before the first has answered.
     * onEventBus clears it on a topic page or an error, but not on user-info or follow results.
     */
    private boolean isMore = false; // 是否有更多数据
    private boolean isEmpty = true; // 列表是否为空
    private boolean isLoading = false; // 是否正在加载数据

    /**
     * Next page to request, starting at 1. queryData resets it to 1 for a fresh load, and
     * onEventBus advances it to pageIndex + 1 while more pages remain.
     */
    private int page = 1;
    private int size = 15;

    /**
     * Null until ButterKnife.bind runs in onCreate, so nothing may touch it before then.
     */
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_details);
        //注册 ButterKnife
        ButterKnife.bind(activity);

        // init uses the bound recyclerView, so it must run after ButterKnife.bind.
        init();
    }

    private void init() {
        topics = new ArrayList<>();

        // 接收参数
        VParams params = VNavRouter.getParcelableExtra(activity);
        // params.what carries the profile's user id; it is passed as text to both the profile
        // request and the topic request.
        userId = params.what;

        initRecyclerView();
        setItemListener();
        setLoadMoreListener();
        setOnScrollListener();

        // Each request answers through its own event kind, and onEventBus handles profile and
        // topic events independently.
        queryUserDetails();
        queryData(false);
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 创建原生的 Adapter
        adapter = new VTopicAdapter(activity, topics);
        // Adapters nest from the inside out: the topic adapter, the empty-view wrapper, the header
        // wrapper holding the profile header, then the load-more wrapper that the RecyclerView
        // receives.
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);
        userHeaderView = new UserDetailsHeaderView(activity);
        headerWrapper = new VMHeaderWrapper(emptyWrapper);
        headerWrapper.addHeaderView(userHeaderView);
        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(headerWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);
        recyclerView.setAdapter(loadMoreWrapper);

        followBtn = userHeaderView.findViewById(R.id.btn_follow);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (VModelUtil.isFollow(user)) {
                    unfollow();
                } else {
                    follow();
                }
            }
        });
    }

    /**
     * 设置 item 点击事件
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override public void onItemAction(int action, Object object) {
                // Items report actions with the clicked TopicModel as the object; only action 0 is
                // handled, opening that topic by its id, and other codes do nothing.
                TopicModel topic = (TopicModel) object;

                VParams params = new VParams();
                switch (action) {
                    case 0:
                        params.what = topic.topicId;
                        VNavRouter.goTopicDetails(activity, params);
                        break;
                }
            }
        });
    }

    /**
     * 设置到底部自动加载更多
     */
    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skips the request while one is pending; queryData checks the same flag again on
                // entry.
                if (!isLoading) {
                    queryData(true);
                }
            }
        });
    }

    /**
     * 监听滚动停止或开始
     */
    private void setOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While the list moves, the adapter is told it is scrolling; when it settles the
                // flag is cleared and the whole outer adapter rebinds, so visible items redraw
                // with the flag off.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滚动停止
                    adapter.setScrolling(false);
                    loadMoreWrapper.notifyDataSetChanged();
                } else { // 滚动中或拖动中
                    adapter.setScrolling(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }
    
    /**
     * 刷新界面数据
     */
    public void refreshUI() {
        // The footer and the wrappers are refreshed from the isMore and isEmpty values onEventBus
        // has just set.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 刷新头部 View
     */
    private void refreshHeaderView() {
        // setData ignores null, so a profile that failed to parse leaves the header as it was.
        userHeaderView.setData(user);
    }

    /**
     * 获取用户信息
     */
    private void queryUserDetails() {
        // Dismissed in onEventBus when either the success event or the error event arrives.
        showProgressDialog();

        UserAPI.getInstance().getUserInfo("2",String.valueOf(userId), new VCallback() {
            @Override public void onDone(Object object) {
                // Assigned here on the callback, before posting, so onEventBus can read it in
                // refreshHeaderView.
                user = VGson.parseUser(object.toString());
                VBus.send(new VUserEvent(user));
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VUserEvent(desc));
            }
        });
    }

    /**
     * 查询用户发表的话题列表
     */
    private void queryData(final boolean loadMore) {
        // An early return drops the call entirely, so a fresh load asked for while a page is
        // pending is not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A fresh load restarts at page 1; a load-more keeps the page onEventBus advanced to.
        // After page 1 of 3 arrives, page is 2, so the next load-more asks for page 2.
        if (!loadMore) {
            page = 1;
        }

        TopicAPI.getInstance().queryTopics(page, size, null, "" + userId, new VCallback() {
            @Override public void onDone(Object object) {
                TopicResult result = VGson.parseTopicList(object.toString());
                VUserEvent event = new VUserEvent(result);
                // loadMore is copied onto the event so onEventBus knows whether to append to the
                // list or replace it.
                event.isLoadMore = loadMore;
                VBus.send(event);
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VUserEvent(desc));
            }
        });
    }

    /**
     * 关注用户
     */
    private void follow() {
        // Stops unless the sign-in check passes, then unless the profile-completeness check
        // passes; both checks are inherited from the base activity.
        if (!isSignDialog()) {
            return;
        }
        if (!isUserInfoIntegrityDialog()) {
            return;
        }
        showProgressDialog();

        UserAPI.getInstance().followUser( userId, new VCallback() {
            @Override public void onDone(Object object) {
                // Re-fetches the profile so the header and the button show the new follow state,
                // then posts a message event for the toast; its nonzero msgId keeps it from
                // clearing isLoading.
                queryUserDetails();
                VBus.send(new VUserEvent(R.string.following));
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VUserEvent(desc));
            }
        });
    }

    /**
     * 取消关注用户
     */
    private void unfollow() {
        // Only sign-in is checked here; the completeness check applies to follow alone.
        if (!isSignDialog()) {
            return;
        }
        showProgressDialog();

        UserAPI.getInstance().unfollowUser( userId, new VCallback() {
            @Override public void onDone(Object object) {
                // As in follow, the profile is re-fetched so the button label flips back, and a
                // message event confirms the change.
                queryUserDetails();
                VBus.send(new VUserEvent(R.string.unfollowed));
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VUserEvent(desc));
            }
        });
    }

    /**
     * ButterKnife wires this to the back button; onFinish comes from the base activity.
     */
    @OnClick({R.id.btn_back}) public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
        }
    }

    /**
     * Every event dismisses the progress dialog, and what the topic query may answer clears
     * isLoading, before it is handled; then a toast is shown for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventBus(VUserEvent event) {
        dismissDialog();
        // The test keys on the shape of the event: topic pages and message-only errors pass, while
        // profile events, which have user set, and follow confirmations, which have msgId set, do
        // not.
        if (event.user == null && event.msgId == 0) {
            isLoading = false;
        }

        if (event.isRefresh && event.topicResult != null) { // 更新列表结果
            TopicResult result = event.topicResult;
            int pageIndex = result.pageIndex;
            int totalPage = result.totalPage;
            // Starting from page 1: pageIndex 1 with totalPage 3 gives page 2 and isMore true;
            // page 2 gives page 3; when page 3 arrives, 3 > 3 fails and isMore becomes false.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            // Load-more appends; a fresh load replaces the whole list, so reloading never
            // duplicates earlier pages.
            if (event.isLoadMore) { // 加载更多
                topics.addAll(result.results);
            } else {
                topics.clear();
                topics.addAll(result.results);
            }
            // isEmpty feeds the empty-view wrapper through refreshUI.
            isEmpty = topics.size() > 0 ? false : true;

            refreshUI();
        }
        // refreshHeaderView reads the user field, which the profile callback set to the same
        // object as event.user.
        if (event.isRefresh && event.user != null) {
            refreshHeaderView();
        }

        // Every event, data events included, is passed to VToast for a short toast.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }
}
