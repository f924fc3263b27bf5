/*
 * Shows the paged list of channels that match the word given to newInstance, with a follow button
 * on each row. Every load goes through queryData. Its reply is not applied in the callback but
 * posted as a VSearchEvent. On the main thread, onEventBus keeps only channel events, updates the
 * paging state, then replaces or extends the channels list behind the adapter chain.
 * Pull-to-refresh asks for page 1 and the load-more footer asks for the next page, while isLoading
 * drops any request made while one is pending. A follow change posts a message event and then
 * starts a refresh. The bus subscription lasts only from onStart to onStop.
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
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.ChannelResult;
import com.dorravio.sinovery.network.ChannelAPI;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.SearchAPI;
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
 *com.dorravio.sinovery.main.search.SearchChannelsFragment
 *搜索的频道列表分页
 */
public class SearchChannelsFragment extends VFragment {

    @BindView(R.id.refresh_layout) TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    /**
     * Read from the arguments in onCreate, so the fragment has to be made through newInstance for
     * the "word" key to be present.
     */
    private String word;
    private VLoadMoreView loadMoreView;
    private VMEmptyWrapper emptyWrapper;
    private VMLoadMoreWrapper loadMoreWrapper;
    private LinearLayoutManager layoutManager;

    /**
     * Built in init and filled only in onEventBus; initRecyclerView passes this same list to the
     * adapter.
     */
    private List<ChannelModel> channels;
    private VSimpleAdapter adapter;

    // 设置分页信息
    private boolean isMore = false;
    /**
     * Starts true so that the empty view shows until a reply brings rows; isMore, above, comes
     * from the last reply and drives the footer.
     */
    private boolean isEmpty = true;
    private boolean isLoading = false;
    /**
     * The next page to ask for: a refresh resets it to 1, and a reply that has more pages sets it
     * to pageIndex + 1.
     */
    private int page = 1;
    /**
     * Fixed at 15 rows per request, for both a refresh and a load-more.
     */
    private int size = 15;

    public static SearchChannelsFragment newInstance(String word){
        SearchChannelsFragment fragment = new SearchChannelsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; every later query of this fragment uses this word.
        word = getArguments().getString("word");
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init has to come first, because it installs the refresh listener that the startRefresh
        // in loadChannelsData relies on.
        init();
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

    /**
     * 初始化RefreshLayout
     */
    private void initRefreshLayout() {
        // The layout's own load-more is turned off; paging is done by the VMLoadMoreWrapper footer
        // instead.
        refreshLayout.setEnableLoadmore(false);
        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VSimpleAdapter<>(activity, channels);
        adapter.setShowBtn(true);
        adapter.setSwipe(false);
        // The adapter chain is VSimpleAdapter inside the empty wrapper inside the load-more
        // wrapper. Only the outermost one is set on the RecyclerView, and refreshUI works through
        // it.
        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);

        loadMoreView = new VLoadMoreView(activity);
        loadMoreWrapper = new VMLoadMoreWrapper(emptyWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);
        recyclerView.setAdapter(loadMoreWrapper);
    }

    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override public void onItemAction(int action, Object object) {
                // The cast comes before the switch because both actions use the channel's id.
                ChannelModel channel = (ChannelModel) object;
                switch (action) {
                    // Action 0 opens the channel's details, passing channelId as params.what.
                    case 0:
                        VParams params = new VParams();
                        params.what = channel.channelId;
                        VNavRouter.goChannelDetails(activity, params);
                        break;
                    // Action 32 toggles follow, only when isSignDialog returns true;
                    // VModelUtil.isFollow on the row decides the direction.
                    case 32:
                        // 关注/取消关注
                        if (isSignDialog()) {
                            if (VModelUtil.isFollow(object)) {
                                unfollow(channel.channelId);
                            } else {
                                follow(channel.channelId);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // A pull always reloads from the first page.
                queryData(false);
            }
        });
    }

    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                // The footer asks for the page kept in page by the last reply.
                queryData(true);
            }
        });
    }

    /**
     * 加载频道数据
     */
    private void loadChannelsData() {
        // A reload starts the header refresh, whose listener calls queryData(false), so the
        // spinner and the request follow one path.
        refreshLayout.startRefresh();
    }

    private void refreshUI() {
        // The footer view and the wrapper get the same isMore, so the two stay in agreement.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    private void queryData(final boolean isLoadMore) {
        // A call made while a request is in flight is dropped, not queued; isLoading is cleared
        // in onEventBus, or in onStop, where the reply would be lost. A refresh restarts at page
        // 1, while a load-more keeps the page set by the last reply.
        if (!isLoading) {
            isLoading = true;
            if (!isLoadMore) { page = 1; }

            // The type argument TYPE_CHANNEL goes with parseChannelList below; SearchTopicsFragment
            // passes TYPE_TOPIC.
            SearchAPI.getInstance().search(page, size, word, NetAPI.TYPE_CHANNEL, new VCallback() {
                @Override public void onDone(Object object) {
                    // The result is parsed here and carried to the main thread in the event; no
                    // fields or views change inside the callback.
                    ChannelResult result = VGson.parseChannelList(object.toString());

                    VSearchEvent event = new VSearchEvent(result);
                    // The final parameter is captured, so onEventBus can tell an append from a
                    // replace.
                    event.isLoadMore = isLoadMore;
                    VBus.send(event);
                }

                @Override public void onError(int code, String desc) {
                    // An error event carries only the message; onEventBus still clears isLoading
                    // and ends the refresh when it arrives.
                    VBus.send(new VSearchEvent(NetAPI.TYPE_CHANNEL, desc));
                }
            });
        }
    }

    /**
     * 关注频道
     */
    private void follow(final int id) {
        // This check comes before the progress dialog, so returning early leaves no dialog open.
        if (!isUserInfoIntegrityDialog()) { return; }

        showProgressDialog();
        ChannelAPI.getInstance().followChannel(id, new VCallback() {
            @Override public void onDone(Object object) {
                // On success the list reloads from page 1, so the button reflects the server's
                // follow state. The progress dialog closes when the message event reaches
                // onEventBus; it goes first, so that it does not end the reload.
                VBus.send(new VSearchEvent(NetAPI.TYPE_CHANNEL, R.string.following));
                loadChannelsData();
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VSearchEvent(NetAPI.TYPE_CHANNEL, desc));
            }
        });
    }

    /**
     * 取消关注
     */
    private void unfollow(int id) {
        // Unlike follow, no isUserInfoIntegrityDialog check is made before unfollowing.
        showProgressDialog();
        ChannelAPI.getInstance().unfollowChannel(id, new VCallback() {
            @Override public void onDone(Object object) {
                // The event is posted first and the reload started second, the same order as in
                // follow.
                VBus.send(new VSearchEvent(NetAPI.TYPE_CHANNEL, R.string.unfollowed));
                loadChannelsData();
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VSearchEvent(NetAPI.TYPE_CHANNEL, desc));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VSearchEvent event) {
        // The other result fragments' events come here too.
        if (event.type != NetAPI.TYPE_CHANNEL) { return; }
        // Any channel event closes the dialog, including a plain message event.
        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();
        // Only an event with isRefresh set and a channelResult changes the list; message and error
        // events go straight to the toast.
        if (event.isRefresh && event.channelResult != null) {
            int pageIndex = event.channelResult.pageIndex;
            int totalPage = event.channelResult.totalPage;
            // Compares with the page that was requested. With totalPage 3, page 1 comes back with
            // pageIndex 1, so page becomes 2 and isMore is true; when page 3 comes back, 3 > 3 is
            // false and the footer stops.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            // A load-more appends the new rows, and any other reply replaces the whole list.
            if (event.isLoadMore) {
                channels.addAll(event.channelResult.results);
            } else {
                channels.clear();
                channels.addAll(event.channelResult.results);
            }
            // Measured over the whole list, so a later empty page does not hide rows already
            // shown.
            isEmpty = channels.size() > 0 ? false : true;
            refreshUI();
        }
        // Runs for every channel event, whether it carries data, a message or an error.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override public void onResume() {
        super.onResume();
        // Reloads page 1 each time the fragment resumes. If the load started in onActivityCreated
        // is still pending, queryData drops this one.
        loadChannelsData();
    }

    @Override public void onStart() {
        super.onStart();
        // Keep this paired with onStop, since EventBus rejects registering the same subscriber
        // twice. All three search fragments listen for VSearchEvent.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // A reply would now be lost: the refresh ends here, and onResume loads again.
        dismissDialog();
        refreshLayout.finishRefreshing();
        isLoading = false;
    }
}
