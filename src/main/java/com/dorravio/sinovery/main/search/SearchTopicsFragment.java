/*
 * Shows the paged list of topics that match the search word given to newInstance, with a follow
 * button on each row. queryData sends the search, and its reply goes back as a VSearchEvent.
 * onEventBus, on the main thread, keeps only topic events, updates paging and fills the topics
 * list behind the adapter chain. A pull-to-refresh starts again at page 1, the load-more footer
 * asks for the next page, and isLoading allows only one request at a time. A follow or unfollow
 * posts a message event and then reloads. Events are received only between onStart and onStop.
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
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.SearchAPI;
import com.dorravio.sinovery.network.TopicAPI;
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
 *com.dorravio.sinovery.main.search.SearchTopicsFragment
 *搜索主题列表分页
 */
public class SearchTopicsFragment extends VFragment {

    @BindView(R.id.refresh_layout) TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    /**
     * Set in onCreate from the "word" argument, which only newInstance puts there.
     */
    private String word;
    private VLoadMoreView loadMoreView;
    private VMEmptyWrapper emptyWrapper;
    private VMLoadMoreWrapper loadMoreWrapper;
    private LinearLayoutManager layoutManager;

    /**
     * Created in init and changed only in onEventBus; the adapter was built over this same list.
     */
    private List<TopicModel> topics;
    private VSimpleAdapter adapter;

    // 设置分页信息
    private boolean isMore = false;
    /**
     * true until a reply brings rows, so the empty layout shows first; isMore, above, follows the
     * last reply.
     */
    private boolean isEmpty = true;
    private boolean isLoading = false;
    /**
     * Next page to request: 1 after a refresh, or pageIndex + 1 when the reply reports more pages.
     */
    private int page = 1;
    /**
     * Each request asks for 15 topics.
     */
    private int size = 15;

    public static SearchTopicsFragment newInstance(String word){
        SearchTopicsFragment fragment = new SearchTopicsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        // The listeners have to exist before loadTopicsData starts the header refresh.
        init();
        loadTopicsData();
    }

    private void init() {
        topics = new ArrayList<>();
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
        // Paging is left to the VMLoadMoreWrapper footer, not to the refresh layout.
        refreshLayout.setEnableLoadmore(false);
        VRefreshHeaderView headerRefreshView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerRefreshView);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VSimpleAdapter<>(activity, topics);
        adapter.setShowBtn(true);
        adapter.setSwipe(false);
        // The layers go VSimpleAdapter, then the empty wrapper, then the load-more wrapper, and
        // the outermost one goes on the RecyclerView.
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
                // Both actions below need the topic's id.
                TopicModel topic = (TopicModel) object;
                switch (action) {
                    // Action 0 opens the topic details with topicId as params.what.
                    case 0:
                        VParams params = new VParams();
                        params.what = topic.topicId;
                        VNavRouter.goTopicDetails(activity, params);
                        break;
                    // Action 32 runs only if isSignDialog returns true; VModelUtil.isFollow picks
                    // between follow and unfollow.
                    case 32:
                        // 关注/取消关注
                        if (isSignDialog()) {
                            if (VModelUtil.isFollow(object)) {
                                unfollow(topic.topicId);
                            } else {
                                follow(topic.topicId);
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
                // A pull always asks for the first page.
                queryData(false);
            }
        });
    }

    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                // Asks for the page stored by the last reply.
                queryData(true);
            }
        });
    }

    /**
     * 加载主题数据
     */
    private void loadTopicsData() {
        // Reloads through the header refresh, whose listener calls queryData(false).
        refreshLayout.startRefresh();
    }

    /**
     * The footer view and the wrapper both take the current isMore and isEmpty.
     */
    private void refreshUI() {
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    private void queryData(final boolean isLoadMore) {
        // While a request is pending, further calls are dropped rather than queued; onEventBus
        // clears isLoading, or onStop, where the reply would be lost. A refresh resets to page 1,
        // while a load-more uses the page set by the previous reply.
        if (!isLoading) {
            isLoading = true;
            if (!isLoadMore) { page = 1; }

            // The type argument TYPE_TOPIC goes with parseTopicList below; SearchChannelsFragment
            // passes TYPE_CHANNEL.
            SearchAPI.getInstance().search(page, size, word, NetAPI.TYPE_TOPIC, new VCallback() {
                @Override public void onDone(Object object) {
                    // Parsed in the callback and handed to the main thread inside the event.
                    TopicResult result = VGson.parseTopicList(object.toString());

                    VSearchEvent event = new VSearchEvent(result);
                    // Captured so onEventBus knows whether to append or replace.
                    event.isLoadMore = isLoadMore;
                    VBus.send(event);
                }

                @Override public void onError(int code, String desc) {
                    // A failure still reaches onEventBus, which ends the spinner and clears
                    // isLoading.
                    VBus.send(new VSearchEvent(NetAPI.TYPE_TOPIC, desc));
                }
            });
        }
    }

    /**
     * 关注主题
     */
    private void follow(final int id) {
        // Checked before the progress dialog appears, so an early return leaves nothing to
        // dismiss.
        if (!isUserInfoIntegrityDialog()) { return; }

        showProgressDialog();
        TopicAPI.getInstance().followTopic(id, new VCallback() {
            @Override public void onDone(Object object) {
                // A successful change reloads page 1, so the button shows the server's follow
                // state. The progress dialog is closed once the message event reaches onEventBus;
                // it goes first, so that it does not end the reload.
                VBus.send(new VSearchEvent(NetAPI.TYPE_TOPIC, R.string.following));
                loadTopicsData();
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VSearchEvent(NetAPI.TYPE_TOPIC, desc));
            }
        });
    }

    /**
     * 取消关注
     */
    private void unfollow(int id) {
        // This path makes no isUserInfoIntegrityDialog check before the request.
        showProgressDialog();
        TopicAPI.getInstance().unfollowTopic(id, new VCallback() {
            @Override public void onDone(Object object) {
                // The message event goes first, then the reload.
                VBus.send(new VSearchEvent(NetAPI.TYPE_TOPIC, R.string.unfollowed));
                loadTopicsData();
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VSearchEvent(NetAPI.TYPE_TOPIC, desc));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VSearchEvent event) {
        // The other result fragments' events come here too.
        if (event.type != NetAPI.TYPE_TOPIC) { return; }
        // Every topic event closes the progress dialog.
        dismissDialog();
        isLoading = false;
        refreshLayout.finishRefreshing();
        // Events without isRefresh set or without a topicResult skip the list update and only
        // reach the toast.
        if (event.isRefresh && event.topicResult != null) {
            int pageIndex = event.topicResult.pageIndex;
            int totalPage = event.topicResult.totalPage;
            // With totalPage 2, page 1 comes back with pageIndex 1, so page becomes 2 and isMore
            // is true; when page 2 comes back, 2 > 2 fails and isMore turns false.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            // A load-more extends the list, and a refresh replaces it.
            if (event.isLoadMore) {
                topics.addAll(event.topicResult.results);
            } else {
                topics.clear();
                topics.addAll(event.topicResult.results);
            }
            // Judged on the whole list after the merge.
            isEmpty = topics.size() > 0 ? false : true;
            refreshUI();
        }
        // Shown for every topic event that gets this far.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override public void onResume() {
        super.onResume();
        // Each resume reloads page 1; if a request is still pending, queryData ignores this one.
        loadTopicsData();
    }

    @Override public void onStart() {
        super.onStart();
        // Keep this paired with onStop, since EventBus throws if the same subscriber registers
        // twice. All three search fragments subscribe to VSearchEvent.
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
