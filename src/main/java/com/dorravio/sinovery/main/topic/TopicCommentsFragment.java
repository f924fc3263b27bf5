/*
 * Shows the paged comments of one topic and runs the actions users take on them. Every network
 * answer, success or error, is turned into a VCommentEvent and sent with VBus. onEventBus handles
 * it on the main thread: it dismisses any dialog, merges results into the list shared with the
 * adapter, updates paging and shows a toast. Item actions arrive from TopicCommentsAdapter as
 * numeric codes and lead to a reply, a like, a delete or user details, and each successful like or
 * delete reloads from page one. The isLoading and isReload flags, together with bus registration
 * in onStart and onStop, allow one query at a time and repeat a query cut off by a stop.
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
import com.dorravio.sinovery.main.bean.CommentModel;
import com.dorravio.sinovery.main.bean.CommentReplyModel;
import com.dorravio.sinovery.main.bean.CommentResult;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.utils.VModelUtil;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VDialog;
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

public class TopicCommentsFragment extends VFragment {


    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private TopicCommentsAdapter adapter;

    private VLoadMoreView loadMoreView;

    private VMEmptyWrapper emptyWrapper;

    private VMLoadMoreWrapper loadMoreWrapper;

    /**
     * isMore tells the load-more footer whether another page exists, and isEmpty switches the
     * wrapper to its empty view. Both are set only in onEventBus and read in refreshUI.
     */
    private boolean isMore = false;
    private boolean isEmpty = true;

    /**
     * Only one query runs at a time. onEventBus clears this flag when a VCommentEvent for the
     * query arrives, and onStop clears it for a query whose answer would go unheard.
     */
    private boolean isLoading = false;
    // A query was running at onStop: the list is loaded again on onStart.
    private boolean isReload = false;

    /**
     * This is the next page to request, starting at 1. A fresh query resets it to 1, and
     * onEventBus moves it past the page just received while more pages remain.
     */
    private int page = 1;

    private int size = 15;

    private int topicId;

    /**
     * This list is shared with the adapter, which reads it directly while onEventBus fills it, so
     * it must exist before the adapter is built.
     */
    private List<CommentModel> commentModels;

    /**
     * Stores the topic id in the arguments under "topicId", which onCreate reads back, so onCreate
     * expects these arguments to be present.
     */
    public static TopicCommentsFragment newInstance(int topicId) {
        TopicCommentsFragment fragment = new TopicCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topicId", topicId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topicId = getArguments().getInt("topicId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_comments, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }


    private void init() {
        // Created before initRecyclerView because the adapter keeps this exact instance.
        commentModels = new ArrayList<>();

        initRecyclerView();
        queryData(false);
        setItemListener();
        setLoadMoreListener();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TopicCommentsAdapter(activity, commentModels);

        // The load-more wrapper wraps this empty-view wrapper, which wraps the comments adapter,
        // and only the outermost one is set on the RecyclerView.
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
                // At most one of these is set, based on the object's type, and the other stays
                // null.
                CommentModel commentModel = null;
                CommentReplyModel replyModel = null;

                if (object instanceof CommentModel) {
                    commentModel = (CommentModel) object;
                } else if (object instanceof CommentReplyModel) {
                    replyModel = (CommentReplyModel) object;
                }

                VParams params = new VParams();
                // Cases 0, 1 and the delete path cast the host to TopicDetailsActivity, so this
                // fragment must live in that activity; any code not listed here is ignored.
                switch (action) {
                    case 0:
                        // 回复评论
                        ((TopicDetailsActivity) activity).startComment(commentModel);
                        break;
                    case 1:
                        // 回复评论的回复
                        ((TopicDetailsActivity) activity).startComment(replyModel);
                        break;
                    case 33:
                        // 点赞评论
                        likeComment(commentModel);
                        break;
                    case 17:
                        // 删除评论
                        attemptDeleteComment(object);
                        break;
                    case 19:
                        // 用户详情
                        if (commentModel != null) {
                            params.what = commentModel.userId;
                        } else if (replyModel != null) {
                            params.what = replyModel.fromUserId;
                        }
                        VNavRouter.goUserDetails(activity, params);
                        break;
                }
            }
        });
    }

    private void setLoadMoreListener() {
        loadMoreWrapper.setLoadMoreListener(new VMLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page, but the isLoading guard in queryData ignores this while
                // another query is running.
                queryData(true);
            }
        });
    }

    /**
     * 刷新 UI
     */
    private void refreshUI() {
        // Both the footer state and the wrapper refresh come from the flags that onEventBus has
        // just set.
        loadMoreView.setMore(isMore);
        loadMoreWrapper.refresh(isMore, isEmpty);
    }


    /**
     * Reloads from page one, but the call is ignored while a query is running.
     */
    public void refreshComments() {
        queryData(false);
    }

    /**
     * 查询话题评论列表
     */
    private void queryData(final boolean loadMore) {
        // Returns without querying while another query runs, so a reload asked for at that moment
        // is lost rather than queued.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // A fresh query always starts from page 1, while a load-more query keeps the page set by
        // the last result.
        if (!loadMore) {
            page = 1;
        }
        TopicAPI.getInstance().queryTopicComments(page, size, topicId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // loadMore is captured so onEventBus can tell whether to append the results or
                // replace the list.
                CommentResult result = VGson.parseCommentList(object.toString());
                VCommentEvent event = new VCommentEvent(result);
                event.isLoadMore = loadMore;
                VBus.send(event);
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VCommentEvent(desc));
            }
        });
    }

    // 点赞操作
    private void likeComment(CommentModel commentModel) {
        if (!isSignDialog() || !isUserInfoIntegrityDialog()) {
            return;
        }

        showProgressDialog();
        // The current like state picks the call: a liked comment is unliked and any other is
        // liked, and a reload and a toast follow either way.
        if (VModelUtil.isLike(commentModel)) {
            TopicAPI.getInstance().unlikeComment(commentModel.commentId, new VCallback() {
                @Override
                public void onDone(Object object) {
                    // Reloads from page one so the new like state shows, and the event sent next
                    // closes the progress dialog.
                    queryData(false);
                    VBus.send(new VCommentEvent(R.string.like_cancelled));
                }

                @Override
                public void onError(int code, String desc) {
                    VBus.send(new VCommentEvent(desc));
                }
            });
        } else {
            TopicAPI.getInstance().likeComment(commentModel.commentId, new VCallback() {
                @Override
                public void onDone(Object object) {
                    queryData(false);
                    VBus.send(new VCommentEvent(R.string.liked));
                }

                @Override
                public void onError(int code, String desc) {
                    VBus.send(new VCommentEvent(desc));
                }
            });
        }
    }


    // 删除评论操作
    private void deleteComment(CommentModel commentModel) {
        // attemptDeleteComment runs both VFragment checks before calling here, and this method
        // repeats only isSignDialog.
        if (!isSignDialog()) {
            return;
        }

        showProgressDialog();

        TopicAPI.getInstance().deleteTopicComment(commentModel.commentId, commentModel.topicId, commentModel.topicUserId, commentModel.channelId, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Besides reloading the comments, asks the host activity to query its own data
                // again.
                queryData(false);
                ((TopicDetailsActivity) activity).queryData();
                VBus.send(new VCommentEvent(R.string.deleted));
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VCommentEvent(desc));
            }
        });
    }

    // 删除回复评论
    private void deleteCommentReply(CommentReplyModel model) {
        if (!isSignDialog()) {
            return;
        }

        showProgressDialog();
        TopicAPI.getInstance().deleteCommentReply(model.commentId, model.replyId, new VCallback() {
            @Override
            public void onDone(Object object) {
                queryData(false);
                VBus.send(new VCommentEvent(R.string.deleted));
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VCommentEvent(desc));
            }
        });
    }

    // 尝试删除评论
    private void attemptDeleteComment(final Object object) {
        if (!isSignDialog() || !isUserInfoIntegrityDialog()) {
            return;
        }

        // The dialog is kept in the inherited field so that dismissDialog can close it once delete
        // is confirmed.
        dialog = new VDialog(activity, VDialog.Type.SELECT);
        dialog.setMessage(R.string.delete_confirm);
        dialog.setConfirmClick(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();

                // The object from the item action picks comment or reply deletion, and any other
                // type just closes the dialog.
                if (object instanceof CommentModel) {
                    deleteComment((CommentModel) object);
                } else if (object instanceof CommentReplyModel) {
                    deleteCommentReply((CommentReplyModel) object);
                }
            }
        });
        dialog.show();
    }

    // 接收 Event 事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VCommentEvent event) {
        dismissDialog();
        isLoading = false;

        // Only events with isRefresh set and a commentResult change paging or the list, while
        // every event still clears isLoading, dismisses the dialog and goes to VToast.
        if (event.isRefresh) {
            if (event.commentResult != null) {
                CommentResult result = event.commentResult;
                int pageIndex = result.pageIndex;
                int totalPage = result.totalPage;
                // The total is compared with the requested page, not with pageIndex. For example,
                // requesting page 1 with totalPage 3 sets page to 2 and isMore to true, while
                // requesting page 3 with totalPage 3 sets isMore to false and leaves page at 3.
                if (totalPage > page) {
                    page = pageIndex + 1;
                    isMore = true;
                } else {
                    isMore = false;
                }
                // Load-more results are appended, and a fresh query replaces the whole list.
                if (event.isLoadMore) {
                    commentModels.addAll(result.results);
                } else {
                    commentModels.clear();
                    commentModels.addAll(result.results);
                }
                // isEmpty follows the merged list, so an empty later page does not show the empty
                // view while earlier comments remain.
                isEmpty = commentModels.size() > 0 ? false : true;
                refreshUI();
            }
        }
        // Runs for every event, with or without a result, and the event itself decides what is
        // shown.
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. Anything posted while the fragment
        // is stopped does not reach this fragment, so a query left by onStop is run again.
        EventBus.getDefault().register(this);
        // Repeats from page one a query that onStop cut off, and registration comes first so its
        // answer is received.
        if (isReload) {
            queryData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Records whether a query was running, then clears isLoading so the reload in onStart is
        // not blocked.
        isReload = isLoading;
        isLoading = false;
    }
}
