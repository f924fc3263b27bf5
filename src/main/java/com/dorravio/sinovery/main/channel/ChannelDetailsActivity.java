/*
 * Shows one channel: a header with the channel's details and a follow button, followed by a paged
 * list of the channel's topics. The channel id comes from the launching VParams, and init starts a
 * detail query and the first topic page together. Network callbacks only post a VChannelEvent to
 * the bus; onEventBus, run on the main thread, applies it by unlocking loading, merging topic
 * pages into the topics list, refreshing the header and passing the event to VToast. Follow and
 * unfollow re-query the details so the header shows the new state.
 */
package com.dorravio.sinovery.main.channel;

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
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.network.ChannelAPI;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VConfig;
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

public class ChannelDetailsActivity extends VActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    // 布局管理器
    private LinearLayoutManager layoutManager;
    // 适配器包装
    private VTopicAdapter adapter;
    private VMEmptyWrapper emptyWrapper;//空视图适配器
    private VMHeaderWrapper headerWrapper;// 头部布局适配
    private ChannelDetailsHeaderView channelHeaderView;
    private Button followBtn;
    private VLoadMoreView loadMoreView;
    private VMLoadMoreWrapper loadMoreWrapper;// 加载更多适配

    /**
     * isLoading stops overlapping topic requests. It is cleared by a topic page or any error, so a
     * failed page can be retried, but not by the channel details or a follow message.
     */
    private boolean isMore = false;
    /**
     * True until a topic page leaves the list non-empty; passed with isMore to
     * loadMoreWrapper.refresh.
     */
    private boolean isEmpty = true;
    private boolean isLoading = false;
    /**
     * The next page to request: reset to 1 on a fresh load and advanced from the reply's
     * pageIndex.
     */
    private int page = 1;//开始页码
    private int size = 15;//页面行数

    /**
     * Taken from VParams.what at start-up and used for every detail, topic and follow request.
     */
    private int channelId;

    /**
     * Null until the first detail query succeeds; replaced on each later success, including after
     * follow and unfollow.
     */
    private ChannelModel channel;
    /**
     * Created once in init and handed to the adapter; reloads clear and refill this same list
     * instead of replacing it.
     */
    private List<TopicModel> topics;// 数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_details);

        // Must follow setContentView, because binding looks the annotated views up in the layout
        // just set.
        ButterKnife.bind(activity);
        init();
    }

    private void init() {

        topics = new ArrayList<>();

        VParams params = VNavRouter.getParcelableExtra(activity);
        channelId = params.what;

        initRecyclerView();
        setItemListener();
        setLoadMoreListener();
        setOnScrollListener();

        // Both requests start together and may finish in either order; each result arrives as its
        // own event.
        queryChannelDetails();
        queryData(false);
    }

    /**
     * 初始化 recyclerView
     */
    private void initRecyclerView() {

        // 创建管理器
        layoutManager = new LinearLayoutManager(activity);
        // 设置为垂直布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is wrapped inside out by the empty view, header and load-more wrappers; the
        // RecyclerView gets only the outermost, so list-wide refreshes go through loadMoreWrapper.
        adapter = new VTopicAdapter(activity, topics);

        emptyWrapper = new VMEmptyWrapper(adapter);
        emptyWrapper.setEmptyView(R.layout.widget_empty_common_layout);

        // 添加 header
        channelHeaderView = new ChannelDetailsHeaderView(activity);

        headerWrapper = new VMHeaderWrapper(emptyWrapper);
        headerWrapper.addHeaderView(channelHeaderView);

        loadMoreView = new VLoadMoreView(activity);//加载更多视图

        // 加载更多适配器封装
        loadMoreWrapper = new VMLoadMoreWrapper(headerWrapper);
        loadMoreWrapper.setLoadMoreView(loadMoreView);

        recyclerView.setAdapter(loadMoreWrapper);

        // The button lives in the header view, which styles it in setData; the activity owns only
        // its click handling.
        followBtn = channelHeaderView.findViewById(R.id.btn_follow);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSignDialog gates both actions; follow adds a second check of its own.
                if (isSignDialog()) {
                    // The choice follows the last loaded channel, so the button toggles relative
                    // to what the header currently shows.
                    if (VModelUtil.isFollow(channel)) {
                        unfollow();
                    } else {
                        follow();
                    }
                }
            }
        });
    }

    /**
     * 监听点击事件
     */
    private void setItemListener() {
        adapter.setItemListener(new VCommonListener() {
            @Override
            public void onItemAction(int action, Object object) {
                // The item is cast before the switch, so every action is expected to carry a
                // TopicModel.
                TopicModel topic = (TopicModel) object;
                VParams params = new VParams();
                switch (action) {
                    // 跳转到帖子详情
                    case 0:
                        params.what = topic.topicId;
                        VNavRouter.goTopicDetails(activity, params);
                        break;
                    case 19:// 跳转到用户信息
                        params.what = topic.userId;
                        VNavRouter.goUserDetails(activity, params);
                    default:
                        break;
                }
            }
        });
    }

    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignored while any topic request, including a first-page reload, is still
                // running.
                if (!isLoading) {
                    queryData(true);
                }
            }
        });
    }


    /**
     * recyclerView 添加滑动监听
     */
    private void setOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, every row is rebound through the outer wrapper, so rows
                // bound while the adapter was marked as scrolling are bound again in the idle
                // state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 滑动停止
                    adapter.setScrolling(false);
                    loadMoreWrapper.notifyDataSetChanged();
                } else {// 开始滑动
                    adapter.setScrolling(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 刷新加载状态视图
     */
    public void refreshUI() {
        // Reads the flags set by the latest topic page in onEventBus.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }

    private void refreshHeaderView() {
        // A null channel leaves the header unchanged, since setData skips null.
        channelHeaderView.setData(channel);
    }

    /**
     * 查询频道详情
     */
    private void queryChannelDetails() {
        // The dialog is closed in onEventBus when the event for either outcome arrives.
        showProgressDialog();
        ChannelAPI.getInstance().queryChannelDetail(channelId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // The field is set before the event is posted; refreshHeaderView reads this field,
                // not the event.
                channel = VGson.parseChannel(object.toString());
                // Callbacks only post events; UI changes wait for onEventBus on the main thread.
                VBus.send(new VChannelEvent(channel));
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VChannelEvent(desc));
            }
        });
    }

    /**
     * 获取数据
     *
     * @param loadMore 是否加载更多数据
     */
    private void queryData(final boolean loadMore) {
        // Only one topic request runs at a time; a call made while one is in flight is dropped,
        // not queued.
        if (!isLoading) {
            isLoading = true;
            // A fresh load restarts from the first page; load-more keeps the page set by the
            // previous reply.
            if (!loadMore) page = 1;

            TopicAPI.getInstance().queryTopics(page, size, "" + channelId, null, new VCallback() {
                @Override
                public void onDone(Object object) {
                    TopicResult result = VGson.parseTopicList(object.toString());
                    VChannelEvent event = new VChannelEvent(result);
                    // The flag travels with the event so onEventBus knows whether to append or
                    // replace.
                    event.isLoadMore = loadMore;
                    VBus.send(event);
                }

                @Override
                public void onError(int code, String desc) {
                    VBus.send(new VChannelEvent(desc));
                }
            });
        }
    }

    private void follow() {
        // Without a passing isUserInfoIntegrityDialog, nothing is sent and no dialog opens.
        if (isUserInfoIntegrityDialog()) {
            showProgressDialog();
            ChannelAPI.getInstance().followChannel(channelId, new VCallback() {
                @Override
                public void onDone(Object object) {
                    // Details are re-queried so the header and the button's state come from the
                    // server rather than a local toggle; the message event sent next carries a
                    // msgId, so it does not clear isLoading.
                    queryChannelDetails();
                    // 关注成功
                    VBus.send(new VChannelEvent(R.string.following));
                }

                @Override
                public void onError(int code, String desc) {
                    VBus.send(new VChannelEvent(desc));
                }
            });
        }
    }

    private void unfollow() {
        showProgressDialog();
        ChannelAPI.getInstance().unfollowChannel(channelId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // As after follow, the header picks up the new state from the re-queried details.
                queryChannelDetails();
                // 取消关注成功
                VBus.send(new VChannelEvent(R.string.unfollowed));
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VChannelEvent(desc));
            }
        });
    }

    private void shareChannel() {
        // 频道详情尚未加载
        if (channel == null) {
            return;
        }
        // The share link is built from the loaded model's channelId, not from the field set at
        // start-up.
        showShare(channel.channelName, channel.describe, VConfig.getShareChannelUrl(channel.channelId));
    }

    @OnClick({R.id.btn_back, R.id.btn_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back://返回
                onFinish();
                break;
            case R.id.btn_share://分享
                shareChannel();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VChannelEvent event) {
        // Every event, success or error, closes the dialog; what the topic query may answer unlocks
        // loading.
        dismissDialog();
        if (event.channel == null && event.msgId == 0) {
            isLoading = false;
        }
        // 列表数据加载
        if (event.isRefresh && event.topicResult != null) {
            TopicResult result = event.topicResult;
            int pageIndex = result.pageIndex;
            int totalPage = result.totalPage;
            // The test compares totalPage with the page just requested, and the next page comes
            // from the reply's pageIndex. With totalPage 3: page 1 returns pageIndex 1, 3 > 1, so
            // page becomes 2; page 2 moves it to 3; page 3 fails 3 > 3, so isMore turns false and
            // page stays 3.
            if (totalPage > page) {// 说明还可以加载
                page = pageIndex + 1;
                isMore = true;
            } else {// 加载完了
                isMore = false;
            }
            // A load-more page is appended; a fresh load replaces the contents while keeping the
            // same list object.
            if (event.isLoadMore) {// 加载更多
                topics.addAll(result.results);
            } else {
                topics.clear();
                topics.addAll(result.results);
            }
            // Worked out from the merged list, so an empty later page does not make a non-empty
            // list look empty.
            isEmpty = topics.size() > 0 ? false : true;

            refreshUI();
        }
        // Error events carry no channel, so a failed detail query leaves the header as it was.
        if (event.isRefresh && event.channel != null) {
            refreshHeaderView();
        }
        // Every event, data events included, is handed to VToast.show with the short duration.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }
}
