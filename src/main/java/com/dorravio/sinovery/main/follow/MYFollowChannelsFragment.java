/*
 * Lists the channels the user follows in a refreshable, paged list with an empty layout, and lets
 * each row open its channel or unfollow it. Requests from queryData and unfollow post VFollowEvent
 * objects on VBus. For every event, onEventBus on the main thread clears the loading guard,
 * dismisses the progress dialog and ends the refresh, then merges any channel page into channels.
 * Loading starts through startRefresh, whose listener calls queryData(false), when the activity is
 * created and again on each resume.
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
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.ChannelResult;
import com.dorravio.sinovery.network.ChannelAPI;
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
 * 我关注的频道
 */
public class MYFollowChannelsFragment extends VFragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;

    /**
     * The adapters nest as loadMoreWrapper around emptyWrapper around adapter; only the outermost
     * one is set on the RecyclerView.
     */
    private VMEmptyWrapper emptyWrapper;
    private VMLoadMoreWrapper loadMoreWrapper;

    private LinearLayoutManager layoutManager;
    private VLoadMoreView loadMoreView;
    private VSimpleAdapter adapter;
    /**
     * The same list object is given to VSimpleAdapter, so results are cleared and added into it,
     * never replaced.
     */
    private List<ChannelModel> channels;

    private boolean isMore = false;
    private boolean isEmpty = true;
    /**
     * Keeps channel queries from overlapping; every VFollowEvent clears it, and so does onStop.
     */
    private boolean isLoading = false;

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

        init();
        // onResume follows and calls loadChannelsData again; if that reaches queryData while the
        // first query is pending, the isLoading guard drops it.
        loadChannelsData();
    }

    private void init() {

        channels = new ArrayList<>();

        initRefreshLayout();
        initRecyclerView();
        setItemListener();
        setRefreshListener();
        setLoadMoreListener();
    }

    private void initRefreshLayout() {

        // The layout's own pull-up loading is off; paging comes from loadMoreWrapper.
        refreshLayout.setEnableLoadmore(false);
        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VSimpleAdapter<ChannelModel>(activity, channels);

        emptyWrapper = new VMEmptyWrapper(adapter);
        // The empty state is a plain layout resource, with no data set on it.
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);

        loadMoreView = new VLoadMoreView(activity);

        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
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
                // Action 0 opens the channel's details, 17 unfollows it, and any other action does
                // nothing.
                final ChannelModel channel = (ChannelModel) object;
                VParams params;
                switch (action) {
                    case 0: // 跳转频道详情
                        params = new VParams();
                        params.what = channel.channelId;
                        VNavRouter.goChannelDetails(activity, params);
                        break;
                    case 17: // 取消关注
                        unfollow(channel.channelId);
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
                // Unlike FollowFragment's listener, this one does not check isLoading itself; the
                // check inside queryData keeps it from overlapping a pending query.
                queryData(true);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadChannelsData() {
        // Shows the refresh header, and the listener from setRefreshListener then queries page 1.
        refreshLayout.startRefresh();
    }

    /**
     * 刷新数据 UI
     */
    private void refreshUI() {

        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    private int page = 1;
    private int size = 15;

    /**
     * 查询数据
     *
     * @param loadMore true 表示加载更多
     */
    private void queryData(final boolean loadMore) {
        // A refresh resets page to 1, while a load-more keeps the page that the last result
        // pointed to.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (!loadMore) {
            page = 1;
        }

        // Asks for followed items of the channel type, 15 per page; the callback only posts an
        // event tagged with loadMore, so channels changes only on the main thread.
        UserAPI.getInstance().queryFollowData(NetAPI.TYPE_CHANNEL, page, size, new VCallback() {
            @Override
            public void onDone(Object object) {
                ChannelResult result = VGson.parseChannelList(object.toString());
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
     * 取消关注某个频道
     *
     * @param channelId 频道 Id
     */
    private void unfollow(int channelId) {
        // The dialog is dismissed in onEventBus, which does so for any event, including this
        // call's message or error event.
        showProgressDialog();
        ChannelAPI.getInstance().unfollowChannel(channelId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Sends the message event first, so that it releases no guard of the reload, then
                // reloads from page 1 so that the unfollowed channel leaves the list.
                VBus.send(new VFollowEvent(R.string.unfollowed));
                loadChannelsData();
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VFollowEvent(desc));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VFollowEvent event) {

        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();

        if (event.isRefresh && event.channelResult != null) {
            ChannelResult result = event.channelResult;
            int pageIndex = result.pageIndex;
            int totalPage = result.totalPage;
            // With totalPage 2, a refresh answer with pageIndex 1 sets page to 2 and isMore true;
            // the load-more answer with pageIndex 2 finds 2 > 2 false, sets isMore false and
            // leaves page at 2.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }

            // A load-more result is appended, while a refresh result replaces the list, so an
            // unfollowed channel drops out after the page-1 reload.
            if (event.isLoadMore) {
                channels.addAll(result.results);
            } else {
                channels.clear();
                channels.addAll(result.results);
            }
            // True only when no channel remains after the merge; refreshUI passes it with isMore
            // to loadMoreWrapper.refresh.
            isEmpty = channels.size() > 0 ? false : true;
            refreshUI();
        }

        // Every event reaches VToast.show, whichever branch ran above.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadChannelsData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so events are handled only while the
        // fragment is started.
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
