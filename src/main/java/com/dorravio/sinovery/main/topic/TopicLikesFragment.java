/*
 * Shows the users who liked one topic as a paged, vertical list. The topic id travels in the
 * fragment arguments from newInstance to onCreate, and onActivityCreated then builds the adapter
 * chain and asks for page 1. queryData calls TopicAPI and passes the parsed page or the error text
 * to VBus as a VLikeEvent. onEventBus, registered only between onStart and onStop, appends or
 * replaces rows, moves page forward and refreshes the wrappers. isLoading allows one request at a
 * time, and isReload makes onStart fetch page 1 again if onStop cut a request off.
 */
package com.dorravio.sinovery.main.topic;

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
import com.dorravio.sinovery.main.bean.LikeModel;
import com.dorravio.sinovery.main.bean.LikeResult;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;
import com.dorravio.sinovery.widget.item.VLoadMoreView;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.adapter.VMEmptyWrapper;
import com.solbetro.develop.library.tools.adapter.VMLoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 话题点赞
 */
public class TopicLikesFragment extends VFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private VMEmptyWrapper emptyWrapper;
    private VLoadMoreView loadMoreView;
    private VMLoadMoreWrapper loadMoreWrapper;

    private TopicLikesAdapter adapter;
    /**
     * Same list object handed to TopicLikesAdapter; onEventBus clears and fills it in place, and
     * only init assigns it.
     */
    private List<LikeModel> likeModels;

    // 数据加载相关
    private boolean isMore = false;
    /**
     * Recomputed from the whole list after every successful page and passed to the load-more
     * wrapper together with isMore.
     */
    private boolean isEmpty = true;
    private boolean isLoading = false;
    // A query was running at onStop: the list is loaded again on onStart.
    private boolean isReload = false;
    /**
     * Page to request next: reset to 1 for a fresh load and set to pageIndex + 1 when more pages
     * remain.
     */
    private int page = 1;
    private int size = 15;
    private int topicId;

    public static TopicLikesFragment newInstance(int topicId) {
        TopicLikesFragment fragment = new TopicLikesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topicId", topicId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance, since getArguments() returns null for a
        // fragment created without them.
        topicId = getArguments().getInt("topicId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_likes, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Order matters: likeModels must exist before initRecyclerView hands it to the adapter, and
     * adapter and loadMoreWrapper must exist before the listeners are attached to them.
     */
    private void init() {
        likeModels = new ArrayList<>();
        initRecyclerView();
        queryData(false);
        setItemListener();
        setLoadMoreListener();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Adapter chain, inner to outer: TopicLikesAdapter, then VMEmptyWrapper with the common
        // empty layout, then VMLoadMoreWrapper with a VLoadMoreView footer; the RecyclerView is
        // given only the outermost wrapper.
        adapter = new TopicLikesAdapter(activity, likeModels);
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
                LikeModel model = (LikeModel) object;
                switch (action) {
                    // Action 0 opens the liker's profile with the user id in VParams.what; every
                    // other action is ignored.
                    case 0:
                        VParams vParams = new VParams();
                        vParams.what = model.userId;
                        VNavRouter.goUserDetails(activity, vParams);
                        break;
                }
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
                // Requests the page already held in page and appends it, because loadMore keeps
                // queryData from resetting page to 1.
                queryData(true);
            }
        });
    }

    /**
     * 刷新列表界面
     */
    private void refreshUI() {
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    /**
     * Reloads from page 1 and replaces the rows; it does nothing while another request is still
     * running.
     */
    public void refreshLikes() {
        queryData(false);
    }

    /**
     * 获取点赞数据
     *
     * @param loadMore
     */
    private void queryData(final boolean loadMore) {
        // Only one request runs at a time. The flag is cleared in onEventBus, so a response has
        // to reach it before the next query can start, or in onStop, where a response is lost.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (!loadMore) {
            page = 1;
        }

        // On success the raw response is parsed with VGson and tagged with loadMore so onEventBus
        // knows whether to append. On error only the description text is sent, and that event
        // leaves the list unchanged.
        TopicAPI.getInstance().queryTopicLikes(page, size, topicId, new VCallback() {
            @Override
            public void onDone(Object object) {
                LikeResult likeResult = VGson.parseLikeList(object.toString());
                VLikeEvent likeEvent = new VLikeEvent(likeResult);
                likeEvent.isLoadMore = loadMore;

                VBus.send(likeEvent);
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VLikeEvent(desc));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VLikeEvent event) {
        // Cleared for every event, failed or not, so an error does not block later queries.
        isLoading = false;
        if (event.isRefresh && event.likeResult != null) {
            LikeResult likeResult = event.likeResult;
            int pageIndex = likeResult.pageIndex;
            int totalPage = likeResult.totalPage;
            // Example: requesting page 1 with totalPage 3 and pageIndex 1 gives page 2 and isMore
            // true. On page 3, totalPage is no longer greater, so isMore turns false and the
            // footer stops asking for more.
            if (totalPage > page) {
                page = pageIndex + 1;
                isMore = true;
            } else {
                isMore = false;
            }
            if (event.isLoadMore) {
                likeModels.addAll(likeResult.results);
            } else {
                // A fresh load replaces every row, so refreshLikes and the reload from onStart do
                // not duplicate entries.
                likeModels.clear();
                likeModels.addAll(likeResult.results);
            }
            isEmpty = likeModels.size() > 0 ? false : true;
            refreshUI();
        }

        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so a query left by onStop is run
        // again.
        EventBus.getDefault().register(this);
        if (isReload) {
            queryData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // A request still out at this point would answer an unregistered subscriber. It is marked
        // for a rerun, and isLoading is released so that the rerun is not blocked.
        isReload = isLoading;
        isLoading = false;
    }

}
