/*
 * Lists system messages in pages of 15 with pull-to-refresh and load-more. A pull-down, which is
 * also started from onCreate, onResume and after a delete, calls queryData(false) and restarts at
 * page 1. Reaching the end of the list calls queryData(true) for the next page. Each reply is
 * posted on VBus as a VMsgEvent and handled in onEventBus on the main thread, which clears
 * isLoading, advances page, replaces or appends to msgSysModels and refreshes the wrapped
 * adapters. Item taps open user or topic details, or delete the message.
 */
package com.dorravio.sinovery.main.msg;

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
import com.dorravio.sinovery.main.bean.MsgSysModel;
import com.dorravio.sinovery.main.bean.MsgSysResult;
import com.dorravio.sinovery.network.MsgAPI;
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
 * 系统消息
 */
public class SysMsgActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarText;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;
    /**
     * Innermost adapter holding the rows; emptyWrapper and loadMoreWrapper are stacked on top of
     * it.
     */
    private VSimpleAdapter adapter;
    private VMEmptyWrapper emptyWrapper;
    private VMLoadMoreWrapper loadMoreWrapper;
    private VLoadMoreView loadMoreView;

    private List<MsgSysModel> msgSysModels;

    /**
     * isMore tells the load-more footer whether another page exists, and isEmpty lets the empty
     * wrapper show its placeholder.
     */
    private boolean isMore = false;
    private boolean isEmpty = true;
    /**
     * Blocks overlapping queries; it is set in queryData and cleared only in onEventBus.
     */
    private boolean isLoading = false;

    /**
     * Next page to request, starting at 1 and reset to 1 on every pull-down.
     */
    private int page = 1;
    private int size = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        ButterKnife.bind(activity);
        init();
        // Starts the refresh animation, whose listener runs the first queryData(false).
        loadMsgData();
    }

    /**
     * 初始化
     */
    private void init() {
        titleBarText.setText(R.string.sys_message);

        // Created before initRecyclerView because the adapter is built on this list, and
        // onEventBus later fills this same list.
        msgSysModels = new ArrayList<MsgSysModel>();

        initRefreshLayout();
        initRecyclerView();

        setItemListener();
        setRefreshListener();
        setLoadMoreListener();
    }

    private void initRefreshLayout() {
        // The layout's own bottom loading is off; paging is driven by loadMoreWrapper instead.
        refreshLayout.setEnableLoadmore(false);

        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VSimpleAdapter<MsgSysModel>(activity, msgSysModels);
        adapter.setShowNotify(true);
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);

        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);

        // The RecyclerView gets the outermost wrapper: load-more around empty-view around the row
        // adapter.
        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * Item 监听事件
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                final MsgSysModel msgSysModel = (MsgSysModel) object;
                VParams params = new VParams();
                // Only actions 0, 19 and 17 are handled; any other action is ignored.
                switch (action) {
                    case 0:
                        // 消息类型为 "2" 时进入用户详情，其他进入话题详情
                        if (msgSysModel.messageType.equals("2")) {
                            params.what = msgSysModel.fromUserId;
                            VNavRouter.goUserDetails(activity, params);
                        } else {
                            params.what = msgSysModel.topicId;
                            VNavRouter.goTopicDetails(activity, params);
                        }
                        break;
                    case 19:
                        // 进入用户详情
                        params.what = msgSysModel.fromUserId;
                        VNavRouter.goUserDetails(activity, params);
                        break;
                    case 17:
                        // 删除消息
                        deleteSysMsg(msgSysModel);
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
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // false resets page to 1 and makes onEventBus replace the list rather than append
                // to it.
                queryData(false);
            }
        });
    }

    /**
     * 设置加载更多事件
     */
    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // true keeps page at the value the previous reply advanced it to.
                queryData(true);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadMsgData() {
        refreshLayout.startRefresh();
    }

    /**
     * 刷新数据
     */
    private void refreshUI() {
        loadMoreView.setMore(isMore);
        // Lets the wrappers switch between rows, the empty view and the load-more footer.
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 请求网络
     *
     * @param loadMore 是获取更多
     */
    private void queryData(final boolean loadMore) {
        // A second request while one is pending is dropped, for example onResume's refresh just
        // after onCreate's.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (!loadMore) {
            page = 1;
        }

        MsgAPI.getInstance().querySysMsgs(page, size, new VCallback() {
            @Override
            public void onDone(Object object) {
                MsgSysResult msgSysResult = VGson.parseMsgSysResult(object.toString());
                VMsgEvent event = new VMsgEvent(msgSysResult);
                // loadMore travels in the event so that onEventBus knows whether to append the
                // results or replace the list.
                event.isLoadMore = loadMore;
                VBus.send(event);
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VMsgEvent(desc));
            }
        });
    }

    /**
     * 删除信息
     */
    private void deleteSysMsg(final MsgSysModel msgSysModel) {
        showProgressDialog();
        MsgAPI.getInstance().deleteSysMsg(msgSysModel.messageId, null, new VCallback() {
            @Override
            public void onDone(Object object) {
                // 重新加载数据
                loadMsgData();
                // This event has no msgSysResult, so onEventBus only clears the dialog and loading
                // state and shows the toast.
                VBus.send(new VMsgEvent(R.string.deleted));
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VMsgEvent(desc));
            }
        });
    }

    /**
     * 处理 EventBus 事处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VMsgEvent event) {
        dismissDialog();
        isLoading = false;
        // Ends the pull-down animation for every event, including errors, so the header never
        // stays spinning.
        refreshLayout.finishRefreshing();
        // 刷新界面
        if (event.isRefresh && event.msgSysResult != null) {
            MsgSysResult sysResult = event.msgSysResult;
            int pageIndex = sysResult.pageIndex;
            int totalPage = sysResult.totalPage;
            // Example: the first refresh asks for page 1 and gets pageIndex 1 of 3, so page
            // becomes 2 and isMore is true; page 2 gives page 3; page 3 of 3 fails the test, so
            // isMore turns false and page stays at 3.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            if (event.isLoadMore) {
                // Load-more appends the new page after the rows already shown.
                msgSysModels.addAll(sysResult.results);
            } else {
                // A refresh replaces the contents but keeps the same list object the adapter was
                // built on.
                msgSysModels.clear();
                msgSysModels.addAll(sysResult.results);
            }
            // isEmpty is true only when no rows remain after the merge.
            isEmpty = msgSysModels.size() > 0 ? false : true;
            refreshUI();
        }
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @OnClick(R.id.btn_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen returns to the front; if a query is still
        // pending, queryData ignores the call.
        loadMsgData();
    }
}
