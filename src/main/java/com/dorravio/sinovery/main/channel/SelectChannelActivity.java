/*
 * Shows the user's followed channels as a paged, searchable list and returns the tapped channel to
 * the caller as an activity result. Pages are requested through UserAPI.queryFollowData. The
 * callback does not touch views; it posts a VChannelEvent on VBus, and onEventBus handles that
 * event on the main thread. Loaded rows are kept unfiltered in copyChannels, and channels, the
 * list given to the adapter, is rebuilt from them through the search text. The isLoading flag lets
 * one request run at a time, and page, isMore and isEmpty carry over between replies to drive the
 * load-more footer and the empty view.
 */
package com.dorravio.sinovery.main.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.ChannelResult;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Function: 选择关注的频道
 */
public class SelectChannelActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarText;
    @BindView(R.id.edit_filter)
    EditText filterEdit;
    @BindView(R.id.img_btn_clear)
    ImageButton clearBtn;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private VSimpleAdapter adapter;
    private VMEmptyWrapper emptyWrapper;
    private VLoadMoreView loadMoreView;
    private VMLoadMoreWrapper loadMoreWrapper;

    /**
     * The list the adapter shows; filterData refills it in place from copyChannels, so it holds
     * only rows that match the search text.
     */
    private List<ChannelModel> channels;
    /**
     * Every row loaded since the last refresh, unfiltered; this is the source filterData reads
     * from.
     */
    private List<ChannelModel> copyChannels;

    /**
     * True while the last successful reply reported more pages; it drives the load-more footer.
     */
    private boolean isMore = false;
    /**
     * True when the filtered list has no rows, which makes the wrapper show the empty layout; it
     * starts true before any data arrives.
     */
    private boolean isEmpty = true;
    // 是否正在加载中
    private boolean isLoading = false;
    /**
     * Next page to request: reset to 1 on refresh, and set to pageIndex + 1 after a reply that has
     * more pages behind it.
     */
    private int page = 1;
    /**
     * Rows requested per page.
     */
    private int size = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);
        // Binding must follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        ButterKnife.bind(activity);

        // init must run first, because the refresh listener it installs is what turns startRefresh
        // into a request.
        init();
        loadChannelsData();
    }

    private void init() {
        titleBarText.setText(R.string.my_follow_channels);

        // Created before initRecyclerView, which hands this list to the adapter.
        channels = new ArrayList<>();
        copyChannels = new ArrayList<>();
        // 刷新控件配置
        initRefreshLayout();
        // 频道列表配置
        initRecyclerView();
        // 设置事件监听
        setItemListener();
        // These listeners use adapter and loadMoreWrapper, which exist only after initRecyclerView
        // has run.
        setRefreshListener();
        setLoadMoreListener();

        // 初始化搜索控件
        initQueryEdit();
    }

    /**
     * 刷新控件配置
     */
    private void initRefreshLayout() {
        // 不允许加载更多
        refreshLayout.setEnableLoadmore(false);
        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    /**
     * 频道列表配置
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VSimpleAdapter<ChannelModel>(activity, channels);
        // 禁用滑动
        adapter.setSwipe(false);
        // 创建一个空数据的封装类，传入adapter
        emptyWrapper = new VMEmptyWrapper(adapter);
        // 设置空模版
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);
        // 加载更多
        loadMoreView = new VLoadMoreView(activity);
        // Wrapping order is adapter, then empty wrapper, then load-more wrapper; the outermost one
        // goes to the RecyclerView and is the one refreshUI drives.
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);

        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * 初始化搜索控件
     */
    private void initQueryEdit() {
        // 添加搜索框监听
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while there is text; every change also
                // refilters the list.
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
                // 过滤查询数据
                filterData(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 根据关键字过滤源数据
     *
     * @param s
     */
    private void filterData(CharSequence s) {
        // Rebuilt from scratch on each change, so matches for older text never remain.
        channels.clear();
        // Empty text restores the full loaded list.
        if (TextUtils.isEmpty(s)) {
            channels.addAll(copyChannels);
        } else {
            for (ChannelModel channel : copyChannels) {
                // Substring match against the name; for example, "ab" matches "Cabin".
                if (channel.channelName.contains(s)) {
                    channels.add(channel);
                }
            }
        }
        // Repaints with the current isMore and isEmpty; after a reply, onEventBus recomputes
        // isEmpty and repaints again.
        refreshUI();
    }

    /**
     * 设置列表Item事件监听
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                // Action 0 is the only one handled; any other action code does nothing.
                ChannelModel channelModel = (ChannelModel) object;
                switch (action) {
                    case 0: {
                        VParams params = new VParams();
                        params.what = channelModel.channelId;
                        params.arg0 = channelModel.channelName;
                        params.arg1 = channelModel.channelLogo;
                        // Returns the channel's id, name and logo to the caller as the RESULT_OK
                        // payload.
                        VNavRouter.setResult(activity, getIntent(), Activity.RESULT_OK, params);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 处理刷新事件
     */
    private void setRefreshListener() {
        // Pull-to-refresh, including the automatic one started by loadChannelsData, reloads from
        // page 1.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // 刷新
                queryData(false);
            }
        });
    }

    /**
     * 设置自动加载
     */
    private void setLoadMoreListener() {
        // Called by the footer wrapper when the list reaches its end; it requests the page stored
        // in page.
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 继续加载
                queryData(true);
            }
        });
    }

    private void loadChannelsData() {
        // 自动下拉刷新
        refreshLayout.startRefresh();
    }

    /**
     * Pushes isMore and isEmpty to the footer view and the wrapper; callers set those flags first.
     */
    private void refreshUI() {
        // 设置加载更多状态
        loadMoreView.setMore(isMore);
        // 刷新
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    private void queryData(final boolean loadMore) {
        // Drops a refresh or load-more that comes in while a request is pending; onEventBus clears
        // the flag when the reply event arrives.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A refresh restarts at page 1; a load-more keeps the page advanced by the last reply.
        if (!loadMore) {
            page = 1;
        }
        UserAPI.getInstance().queryFollowData(NetAPI.TYPE_CHANNEL, page, size, new VCallback() {
            @Override
            public void onDone(Object object) {
                // The result reaches the UI only through the bus; loadMore is recorded on the
                // event so the handler knows whether to append or replace.
                ChannelResult result = VGson.parseChannelList(object.toString());
                VChannelEvent event = new VChannelEvent(result);
                event.isLoadMore = loadMore;
                VBus.send(event);
            }

            @Override
            public void onError(int code, String desc) {
                // This event has no channelResult, so onEventBus skips the list update and only
                // shows the toast.
                VBus.send(new VChannelEvent(desc));
            }
        });
    }

    @OnClick({R.id.btn_back, R.id.img_btn_clear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.img_btn_clear:
                // Setting empty text fires onTextChanged, which hides this button and restores the
                // full list.
                filterEdit.setText("");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VChannelEvent event) {
        // Cleared first, so the next request can start whatever this event holds.
        isLoading = false;
        // 结束刷新
        refreshLayout.finishRefreshing();
        // Only an event with a channel list changes paging or data.
        if (event.isRefresh && event.channelResult != null) {
            ChannelResult result = event.channelResult;
            int pageIndex = result.pageIndex;
            int totalPage = result.totalPage;
            // Example: page 1 is requested and the reply has pageIndex 1 and totalPage 3, so page
            // becomes 2 and isMore becomes true; once page is 3, totalPage 3 is not greater and
            // isMore becomes false.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            // Load-more appends to the loaded list; a refresh replaces it with the new page. The
            // shown list is then rebuilt from it through the search text.
            if (event.isLoadMore) {
                copyChannels.addAll(result.results);
            } else {
                copyChannels.clear();
                copyChannels.addAll(result.results);
            }
            // Reapplies the current search text to the new data, so results stay filtered after
            // every load.
            filterData(filterEdit.getText());
            // Computed from the filtered list, so a search with no matches shows the empty layout.
            isEmpty = channels.size() > 0 ? false : true;
            refreshUI();
        }
        // Runs for every event, whether it holds data or an error.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }
}
