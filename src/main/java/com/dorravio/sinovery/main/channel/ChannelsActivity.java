/*
 * Shows a paged, pull-to-refresh list of channels, filtered by the type id and keyword taken from
 * the launch parameters, and lets the user open a channel or follow and unfollow it. Every network
 * callback, whether from a refresh, a load-more or a follow change, posts a VChannelEvent through
 * VBus. onEventBus then applies the outcome in one place: it clears the loading flag, stops the
 * refresh animation, updates the paging state and the shared channels list, and shows a toast.
 * init must attach the refresh listener before loadChannelsData starts the first refresh.
 */
package com.dorravio.sinovery.main.channel;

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
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.ChannelResult;
import com.dorravio.sinovery.network.ChannelAPI;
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
 * 频道列表页面
 */
public class ChannelsActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarText;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * The adapter displays this same list instance. It is only cleared and refilled, never
     * reassigned, so the adapter keeps pointing at live data.
     */
    private List<ChannelModel> channels;

    private LinearLayoutManager layoutManager;
    private VSimpleAdapter adapter;
    private VMEmptyWrapper emptyWrapper;
    private VLoadMoreView loadMoreView;
    private VMLoadMoreWrapper loadMoreWrapper;

    /**
     * Read from the route parameters in init and sent with every channel query.
     */
    private String typeId;
    private String keyword;

    /**
     * Whether another page is available. It is set from the last result and handed to the
     * load-more footer by refreshUI.
     */
    private boolean isMore = false;
    /**
     * Starts true, so the wrappers treat the list as empty until a result arrives.
     */
    private boolean isEmpty = true;
    /**
     * Set when a query starts and cleared only in onEventBus. Each query must therefore end with a
     * posted event, or every later query is dropped.
     */
    private boolean isLoading = false;

    /**
     * Holds the next page to request. queryData resets it to 1 on refresh, and onEventBus advances
     * it after each result.
     */
    private int page = 1;// 起始页
    private int size = 15;// 获取条数

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        // Views must be bound before init, because init writes to titleBarText and configures
        // refreshLayout and recyclerView.
        ButterKnife.bind(activity);
        init();
        // Runs after init so the refresh listener already exists when the refresh starts.
        loadChannelsData();
    }

    private void init() {
        titleBarText.setText(R.string.channel);

        // Created before initRecyclerView, because the adapter is built around this list.
        channels = new ArrayList<>();

        // arg0 becomes the channel type filter and arg1 the keyword.
        VParams params = VNavRouter.getParcelableExtra(activity);
        typeId = params.arg0;
        keyword = params.arg1;

        // 初始化下拉刷新
        initRefreshLayout();
        // 初始化列表
        initRecyclerView();
        // 设置监听器
        setItemListener();
        setRefreshListener();
        setLoadMoreListener();
    }

    private void initRefreshLayout() {
        // 禁用加载更多
        refreshLayout.setEnableLoadmore(false);

        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given the channels list itself, which onEventBus later mutates before
        // calling refreshUI.
        adapter = new VSimpleAdapter<>(activity, channels);
        adapter.setShowBtn(true);
        adapter.setSwipe(false);
        // The empty-view wrapper sits inside the load-more wrapper, and only the outermost wrapper
        // is set on the RecyclerView.
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);
        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);

        recyclerView.setAdapter(loadMoreWrapper);
    }

    /**
     * 设置列表项监听器
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            // The item is cast to ChannelModel without a check, so the adapter must pass channel
            // models here.
            @Override public void onItemAction(int action, Object object) {
                ChannelModel channel = (ChannelModel) object;
                // The action selects what happens: 0 opens the channel details, 32
                // toggles follow state, and other values do nothing.
                switch (action) {
                    case 0:
                        VParams params = new VParams();
                        params.what = channel.channelId;
                        VNavRouter.goChannelDetails(activity, params);
                        break;
                    // 关注或取消关注
                    case 32:
                        // Follow changes happen only when isSignDialog() returns true.
                        if (isSignDialog()) {
                            // An isFllow of 0 leads to a follow; any other value, for example 1,
                            // leads to an unfollow.
                            if (channel.isFllow == 0) {
                                follow(channel.channelId);
                            } else {
                                unfollow(channel.channelId);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 设置刷新监听器
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull gesture or startRefresh reloads the list starting from page 1.
                queryData(false);
            }
        });
    }

    /**
     * 设置加载更多监听器
     */
    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                // Requests whatever page onEventBus last stored in page.
                queryData(true);
            }
        });
    }

    /**
     * 加载频道数据
     */
    private void loadChannelsData() {
        // Loading relies on the layout calling the onRefresh listener, which runs
        // queryData(false). This is the path used both on create and after a follow change.
        refreshLayout.startRefresh();
    }

    /**
     * 刷新列表
     */
    private void refreshUI() {
        // The footer and wrapper read isMore and isEmpty as the last onEventBus left them.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * 查询频道列表
     *
     * @param loadMore 是否是加载更多
     */
    private void queryData(final boolean loadMore) {
        // A second query, such as a load-more while a refresh is pending, is ignored until the
        // first one's event is handled.
        if (isLoading) return;
        isLoading = true;
        // A load-more keeps the page that onEventBus advanced to.
        if (!loadMore) page = 1;// 如果是刷新，page 从 1 开始
        // typeId and keyword narrow the query, and the fourth argument is passed as null.
        ChannelAPI.getInstance().queryChannels(page, size, typeId, null, keyword, new VCallback() {
            @Override public void onDone(Object object) {
                ChannelResult channelResult = VGson.parseChannelList(object.toString());
                VChannelEvent vChannelEvent = new VChannelEvent(channelResult);
                // Recorded on the event so onEventBus knows whether to append to the list or
                // replace it.
                vChannelEvent.isLoadMore = loadMore;
                VBus.send(vChannelEvent);
            }

            @Override public void onError(int code, String error) {
                // The error event still reaches onEventBus, which clears isLoading and ends the
                // refresh.
                VBus.send(new VChannelEvent(error));
            }
        });
    }

    /**
     * 关注频道
     */
    private void follow(int channelId) {
        // Following requires isUserInfoIntegrityDialog() to return true; unfollow has no such
        // check.
        if (isUserInfoIntegrityDialog()) {
            showProgressDialog();
            ChannelAPI.getInstance().followChannel(channelId, new VCallback() {
                @Override public void onDone(Object object) {
                    // Reloads from page 1 so the new follow state shows. If a query is still in
                    // flight, isLoading turns this reload into a no-op.
                    loadChannelsData();
                    // This message event lets onEventBus dismiss the progress dialog shown above.
                    VBus.send(new VChannelEvent(R.string.following));
                }

                @Override public void onError(int code, String error) {
                    VBus.send(new VChannelEvent(error));
                }
            });
        }
    }

    /**
     * 取消关注频道
     */
    private void unfollow(int channelId) {
        // The progress dialog stays up until onEventBus handles the result or error event.
        showProgressDialog();
        ChannelAPI.getInstance().unfollowChannel(channelId, new VCallback() {
            @Override public void onDone(Object object) {
                loadChannelsData();
                VBus.send(new VChannelEvent(R.string.unfollowed));
            }

            @Override public void onError(int code, String error) {
                VBus.send(new VChannelEvent(error));
            }
        });
    }

    /**
     * 监听点击事件
     *
     * @param view
     */
    @OnClick({ R.id.btn_back }) public void onClick(View view) {
        // The back button is the only bound view; it calls onFinish.
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the list and views can be changed
     * here whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventBus(VChannelEvent event) {
        // Runs for every event, so the dialog, the loading flag and the refresh animation are
        // reset even on error.
        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();// 关闭刷新
        // Only events flagged isRefresh that carry a parsed result change the list; all other
        // events go straight to the toast.
        if (event.isRefresh && event.channelResult != null) {
            int page_index = event.channelResult.pageIndex;
            int total_page = event.channelResult.totalPage;
            // The check compares against the page just requested. With page 1, pageIndex 1 and
            // totalPage 3, page becomes 2 and isMore is true. When page 3 returns with totalPage
            // 3, isMore turns false and page stays at 3.
            if (total_page > page) {
                page = page_index + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            if (event.isLoadMore) {
                channels.addAll(event.channelResult.results);
            } else {
                channels.clear();
                channels.addAll(event.channelResult.results);
            }
            // Evaluated after merging, so an empty first page makes isEmpty true and the empty
            // view appears.
            isEmpty = channels.size() > 0 ? false : true;
            refreshUI();
        }
        // Every event, including plain list results, is passed to VToast.show.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }
}
