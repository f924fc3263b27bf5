/*
 * Screen that lists push messages with pull-to-refresh, paged loading and an edit mode for
 * deleting several messages at once. Network callbacks from MsgAPI never touch the UI directly.
 * They post a VMsgEvent on VBus, and onEventBus, running on the main thread, merges the page into
 * msgPushModels, updates the paging flags and refreshes the adapter chain. That chain is
 * PushMsgAdapter inside VMEmptyWrapper inside VMLoadMoreWrapper. A refresh starts on create and on
 * every resume. isLoading blocks overlapping queries until the next event arrives.
 */
package com.dorravio.sinovery.main.msg;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.bean.MsgPushModel;
import com.dorravio.sinovery.main.bean.MsgPushResult;
import com.dorravio.sinovery.network.MsgAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VRefreshHeaderView;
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

public class PushMsgActivity extends VActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.text_title_bar)
    TextView        titleBarText;
    @BindView(R.id.btn_delete)
    FloatingActionButton deleteBtn;
    @BindView(R.id.btn_edit)
    Button editBtn;

    private LinearLayoutManager layoutManager;
    private PushMsgAdapter adapter;
    private VMEmptyWrapper emptyWrapper;
    private VMLoadMoreWrapper loadMoreWrapper;
    private VLoadMoreView loadMoreView;

    /**
     * Messages ticked in edit mode; toggled by checkSelectedIds, joined by parseMsgId for
     * deletion, and emptied on every changeEditMode.
     */
    private List<MsgPushModel> selectedModels;
    /**
     * The same list instance is handed to every PushMsgAdapter, so onEventBus edits it in place
     * and the current adapter sees the changes.
     */
    private List<MsgPushModel> msgPushModels;
    private List<MsgPushModel> msgPushModelsCopy;

    private boolean isMore    = false;
    private boolean isEmpty   = true;
    /**
     * Set by queryData and cleared only when an event reaches onEventBus.
     */
    private boolean isLoading = false;
    private boolean isEdit = false;

    /**
     * One-based page to request next; reset to 1 for a refresh and advanced in onEventBus when
     * more pages exist.
     */
    private int page = 1;
    private int size = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
        // Views must be bound before init, which uses them.
        ButterKnife.bind(activity);

        // Listeners are installed by init before the first startRefresh, which relies on the
        // refresh listener to issue the query.
        init();
        loadPushMsgData();
    }

    private void init() {
        titleBarText.setText(R.string.push_message);
        msgPushModels = new ArrayList<>();
        msgPushModelsCopy = new ArrayList<>();
        selectedModels = new ArrayList<>();

        //初始化下拉刷新视图
        initRefreshLayout();

        //初始化RecyclerView
        initRecyclerView();

        //设置Adapter的监听器
        setItemListener();

        //设置下拉刷新的监听器
        setRefreshListener();

        //设置加载更多的监听器
        setLoadMoreListener();
    }

    private void initRefreshLayout() {
        //设置是否允许加载
        refreshLayout.setEnableLoadmore(false);
        //设置下拉刷新的View
        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        //设置下拉刷新Header
        refreshLayout.setHeaderView(headerRefreshView);
    }

    private void initRecyclerView() {
        //创建LayoutManager
        layoutManager = new LinearLayoutManager(activity);
        //垂直方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置LayoutManager
        recyclerView.setLayoutManager(layoutManager);

        //设置适配器
        adapter = new PushMsgAdapter(activity, msgPushModels);
        //设置空view
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);

        loadMoreView = new VLoadMoreView(activity);
        //设置加载更多适配器
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        //设置加载更多视图
        loadMoreWrapper.setLoadMoreView(loadMoreView);
        // Only the outermost wrapper is attached; changeEditMode later swaps the inner adapter
        // through updateAdapter instead of rebuilding the chain.
        recyclerView.setAdapter(loadMoreWrapper);
    }

    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                MsgPushModel msgPushModel = (MsgPushModel) object;
                VParams params = new VParams();
                switch (action) {
                    // Action 0 is the only action PushMsgAdapter reports: in edit mode it toggles
                    // the selection, otherwise it opens the detail screen with the message id in
                    // arg0.
                    case 0:
                        if (isEdit){
                            checkSelectedIds(msgPushModel);
                        }else{
                            params.arg0 = msgPushModel.pushMsgId;
                            VNavRouter.goPushMsgDetails(activity, params);
                        }
                        break;
                }
            }
        });
    }

    private void checkSelectedIds(MsgPushModel msgPushModel) {
        // A second tap on the same message removes it, so the list follows the adapter's tick
        // state.
        if (selectedModels.contains(msgPushModel)){
            selectedModels.remove(msgPushModel);
        }else{
            selectedModels.add(msgPushModel);
        }
    }

    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                queryData(false);
            }
        });
    }

    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                queryData(true);
            }
        });
    }

    private void loadPushMsgData() {
        // Starts the header refresh, whose onRefresh callback runs queryData(false).
        refreshLayout.startRefresh();
    }

    private void refreshUI() {
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * For a refresh the page resets to 1; for load-more the current page is requested, because
     * onEventBus already advanced it. Calls made while a query is in flight are ignored.
     */
    private void queryData(final boolean loadMore) {
        if (!isLoading) {
            isLoading = true;
            if (!loadMore) {
                page = 1;
            }
            MsgAPI.getInstance().queryPushMsgs(page, size, new VCallback() {
                @Override
                public void onDone(Object anyData) {
                    // The response is parsed here, then handed to onEventBus through the bus;
                    // isLoadMore tells it whether to append the results or replace the list.
                    MsgPushResult msgPushResult = VGson.parseMsgPushResult(anyData.toString());
                    VMsgEvent msgEvent = new VMsgEvent(msgPushResult);
                    msgEvent.isLoadMore = loadMore;
                    VBus.send(msgEvent);
                }

                @Override
                public void onError(int errorCode, String error) {
                    // Errors also go through the bus, so onEventBus still clears isLoading and
                    // ends the refresh.
                    VBus.send(new VMsgEvent(error));
                }
            });
        }
    }

    private void deleteMsg() {
        // Nothing ticked: nothing to delete.
        if (selectedModels.isEmpty()) {
            return;
        }
        // The ids are built before changeEditMode, because it clears selectedModels.
        String ids = parseMsgId();
        // The delete button is visible only in edit mode, so this toggles back to normal mode.
        changeEditMode();
        showProgressDialog();

        MsgAPI.getInstance().deletePushMsg(ids, null, new VCallback() {
            @Override
            public void onDone(Object anyData) {
                // The list reloads from page 1 after deletion; the event carries a string
                // resource, so onEventBus dismisses the progress dialog and shows it.
                loadPushMsgData();

                VBus.send(new VMsgEvent(R.string.deleted));
            }

            @Override
            public void onError(int errorCode, String error) {
                VBus.send(new VMsgEvent(error));
            }
        });

    }

    /**
     * Comma-joined ids with no trailing comma: ids 7, 9 and 12 give "7,9,12", a single id 7 gives
     * "7".
     */
    private String parseMsgId() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i=0; i<selectedModels.size(); i++){
            MsgPushModel msgPushModel = selectedModels.get(i);
            if (i < selectedModels.size()-1){
                stringBuffer.append(msgPushModel.pushMsgId + ",");
            }else{
                stringBuffer.append(msgPushModel.pushMsgId);
            }
        }
        return stringBuffer.toString();
    }

    private void changeEditMode() {
        // The selection is cleared on entering as well as on leaving edit mode.
        selectedModels.clear();
        if (isEdit){
            isEdit = false;
            deleteBtn.setVisibility(View.GONE);
            editBtn.setText(R.string.edit);
        }else{
            isEdit = true;
            deleteBtn.setVisibility(View.VISIBLE);
            editBtn.setText(R.string.complete);
        }
        //通知adapter更新
        adapter = new PushMsgAdapter(activity, msgPushModels);
        adapter.setEdit(isEdit);
        setItemListener();
        emptyWrapper.updateAdapter(adapter);
        loadMoreWrapper.updateAdapter(adapter);

        refreshUI();
    }

    @OnClick({R.id.btn_back, R.id.btn_delete, R.id.btn_edit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_delete:
                deleteMsg();
                break;
            case R.id.btn_edit:
                changeEditMode();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VMsgEvent msgEvent) {
        // Every event, success or error, ends the loading state, the dialog and the refresh
        // animation.
        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();
        // Only events marked as refresh that carry a result change the list and paging state.
        if (msgEvent.isRefresh && msgEvent.msgPushResult != null) {
            MsgPushResult msgPushResult = msgEvent.msgPushResult;
            int pageIndex = msgPushResult.pageIndex;
            int totalPage = msgPushResult.totalPage;

            // The requested page is compared with the total, and the next page comes from the
            // server's pageIndex. With totalPage 3 and page 1, 3 > 1 gives page 2 and isMore true.
            // When page 3 arrives, 3 > 3 is false, so isMore becomes false.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }

            // Load-more appends the page, while a refresh replaces the whole list.
            if (msgEvent.isLoadMore) {
                msgPushModels.addAll(msgPushResult.results);
                msgPushModelsCopy.addAll(msgPushResult.results);
            } else {
                msgPushModels.clear();
                msgPushModels.addAll(msgPushResult.results);
                msgPushModelsCopy.clear();
                msgPushModelsCopy.addAll(msgPushResult.results);
            }

            // isEmpty and isMore reach the wrappers through refreshUI, which picks the empty view
            // or the load-more footer.
            isEmpty = msgPushModels.size() > 0 ? false : true;

            refreshUI();
        }
        // Shown for every event; VToast takes its text from the event.
        VToast.show(activity, msgEvent, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the detail screen reloads page 1; on first start this follows the
        // onCreate refresh, and queryData ignores it if that query is still in flight.
        loadPushMsgData();
    }
}
