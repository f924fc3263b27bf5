/*
 * Shows one topic, fetched by the id in the router params, with its author, follow button, body,
 * like state and two tabs that hold a likes fragment and a comments fragment. The startup order is
 * binding, then init, which reads the id, builds the fragments and tabs, installs the keyboard
 * listener and starts queryData. Each network callback posts a VTopicEvent on VBus instead of
 * touching views, and onEventBus, on the main thread, closes the progress dialog, calls refreshUI
 * when the event's isRefresh flag is set, and shows a toast. Follow, like and comment actions call
 * TopicAPI and, on success, query again or reload a fragment. The comment target is shared state:
 * startComment sets commentModel or replyModel, and publishComment reads it to pick which request
 * to send.
 */
package com.dorravio.sinovery.main.topic;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.CommentModel;
import com.dorravio.sinovery.main.bean.CommentReplyModel;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VConfig;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.utils.VModelUtil;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;
import com.dorravio.sinovery.widget.gallery.VGalleryAdapter;
import com.dorravio.sinovery.widget.item.VTabItem;
import com.solbetro.develop.library.tools.adapter.VCommonListener;
import com.solbetro.develop.library.tools.utils.VMDateUtil;
import com.solbetro.develop.library.tools.utils.VMIME;
import com.solbetro.develop.library.tools.utils.VMLog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe: 文化活动详情页面
 */
public class TopicDetailsActivity extends VActivity {

    // 菜单栏标题
    @BindView(R.id.text_title_bar)
    TextView titleBarView;

    /**
     * Holds the topic body; refreshUI shows either this layout or emptyLayout, never both.
     */
    @BindView(R.id.layout_topic)
    RelativeLayout topicLayout;

    @BindView(R.id.img_avatar)
    ImageView avatarView;
    @BindView(R.id.btn_follow)
    Button followBtn;

    @BindView(R.id.text_title)
    TextView titleView;
    @BindView(R.id.text_subhead)
    TextView subheadView;
    @BindView(R.id.text_time)
    TextView timeView;

    @BindView(R.id.text_text)
    TextView textView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.img_like)
    ImageView likeIconView;

    // Fragment 切换 Tab
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    // 评论输入区域
    @BindView(R.id.layout_comment_input)
    RelativeLayout commentLayout;
    // 评论输入框
    @BindView(R.id.edit_comment)
    EditText commentEdit;

    // 空页面展示
    @BindView(R.id.layout_empty)
    LinearLayout emptyLayout;

    /**
     * Taken from the router params in init, passed to both fragments, and sent as the topic key in
     * every TopicAPI request here.
     */
    private int topicId;

    /**
     * The array index equals the tab position: 0 is the likes fragment and 1 is the comments
     * fragment. changeFragment indexes it with both the old and the new tab.
     */
    private VFragment[] fragments;
    private TopicLikesFragment likesFragment;
    private TopicCommentsFragment commentsFragment;
    private FragmentManager fragmentManager;
    /**
     * The index into fragments of the fragment now shown. It must agree with the show and hide
     * calls in initFragment and with the tab selected in initTabLayout.
     */
    private int currentTabIndex;

    private VTabItem likeItem, commentItem;

    /**
     * Stays null until the first successful query, and refreshUI shows the empty layout while it
     * is null. An error response leaves the last value in place.
     */
    private TopicModel topic;
    // 文化话题图片列表
    private List<String> imagePaths;

    // 评论内容
    private String commentContent;
    // 被评论用户
    private CommentModel commentModel;
    // 被回复的评论用户
    private CommentReplyModel replyModel;

    /**
     * ButterKnife.bind must run before init, because init and the methods it calls write to the
     * bound views.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_details);
        ButterKnife.bind(activity);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        titleBarView.setText(R.string.topic);
        // Set before initFragment and initTabLayout, so the comments tab (index 1) is both the
        // selected tab and the visible fragment from the start.
        currentTabIndex = 1;

        VParams params = VNavRouter.getParcelableExtra(activity);
        // params.what carries the topic id.
        topicId = params.what;

        // Runs after topicId is set, because newInstance passes the id to each fragment.
        initFragment();
        initTabLayout();
        initIMEListener();

        // 查询文化活动详情
        queryData();
    }

    /**
     * 初始化 Fragment
     */
    private void initFragment() {
        fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A recreated screen gets both fragments back from the manager and adds none again.
        likesFragment = (TopicLikesFragment) fragmentManager.findFragmentByTag("likes");
        commentsFragment = (TopicCommentsFragment) fragmentManager.findFragmentByTag("comments");
        // Both fragments are added together in one transaction, so the likes tag alone decides
        // whether new instances are created.
        if (likesFragment == null) {
            likesFragment = TopicLikesFragment.newInstance(topicId);
            commentsFragment = TopicCommentsFragment.newInstance(topicId);
            ft.add(R.id.fragment_container, likesFragment, "likes");
            ft.add(R.id.fragment_container, commentsFragment, "comments");
        }
        // The order here fixes the index meaning that the tab positions rely on.
        fragments = new VFragment[] {likesFragment, commentsFragment};
        // Matches currentTabIndex of 1: likes is hidden and comments is shown.
        ft.hide(likesFragment);
        ft.show(commentsFragment);
        ft.commit();
    }

    /**
     * 初始化 TabLayout
     */
    private void initTabLayout() {
        likeItem = new VTabItem(activity);
        likeItem.setTabIcon(R.drawable.ic_like_count);
        commentItem = new VTabItem(activity);
        commentItem.setTabIcon(R.drawable.ic_reply);

        // The layout must already define tabs 0 and 1, because getTabAt returns null for a missing
        // index.
        tabLayout.getTabAt(0).setCustomView(likeItem);
        tabLayout.getTabAt(1).setCustomView(commentItem);
        // The tab is selected before the listener is added, so this first selection does not call
        // changeFragment.
        tabLayout.getTabAt(currentTabIndex).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // Uses the selected position, which is the index into fragments.
                changeFragment(tabLayout.getSelectedTabPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 切换 Fragment
     */
    private void changeFragment(int index) {
        // Reselecting the current tab does nothing. Example: going from 1 to 0 hides fragments[1],
        // shows fragments[0] and sets currentTabIndex to 0.
        if (currentTabIndex != index) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Adds a fragment only when the manager does not already hold it, so it is never added
            // twice.
            if (!fragments[index].isAdded()) {
                ft.add(R.id.fragment_container, fragments[index]);
            }
            ft.hide(fragments[currentTabIndex]);
            ft.show(fragments[index]);
            ft.commit();
            currentTabIndex = index;
        }
    }

    /**
     * 刷新 UI
     */
    private void refreshUI() {
        // Runs for every refreshing event, including the first query. A null topic shows the empty
        // page.
        if (topic == null) {
            topicLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            topicLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            titleBarView.setText(topic.title);

            titleView.setText(topic.title);
            // When the user already follows the topic, the button reads unfollow in a black
            // border. Otherwise it reads follow in blue, and onClick uses the same check to pick
            // the request.
            if (VModelUtil.isFollow(topic)) {
                followBtn.setText(R.string.unfollow);
                followBtn.setBackgroundResource(R.drawable.btn_border_black);
                followBtn.setTextColor(getResources().getColor(R.color.btn_black));
            } else {
                followBtn.setText(R.string.follow);
                followBtn.setBackgroundResource(R.drawable.btn_border_blue);
                followBtn.setTextColor(getResources().getColor(R.color.btn_blue));
            }
            VImageLoader.loadAvatar(activity, topic.avatar, avatarView, topic.sex);
            subheadView.setText(topic.channelName);
            timeView.setText(VMDateUtil.long2DateTimeNoYear(topic.createTime));

            // Only contentType 1 shows plain text with an image grid. Any other value loads
            // content as HTML in the WebView and hides the grid.
            if (topic.contentType == 1) {
                loadTextContent(topic.text);
            } else {
                recyclerView.setVisibility(View.GONE);
                loadWebContent(topic.content);
            }

            // onClick uses the same isLike check, so the icon shows which request a tap will send.
            if (VModelUtil.isLike(topic)) {
                likeIconView.setImageResource(R.drawable.ic_like_selected);
            } else {
                likeIconView.setImageResource(R.drawable.ic_like_black);
            }
            // The tab labels show counts only: agreeNum on the likes tab and commentNum on the
            // comments tab.
            likeItem.setTabText(String.valueOf(topic.agreeNum));
            commentItem.setTabText(String.valueOf(topic.commentNum));
        }
    }

    /**
     * 加载文本内容，支持图文排列
     *
     * @param content 话题图文信息
     */
    private void loadTextContent(String content) {
        // Reads topic.text, which is the value refreshUI passes as content.
        textView.setText(topic.text);
        textView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // 没有图片，隐藏图片列表
        if (topic.images.length() == 0) {
            recyclerView.setVisibility(View.GONE);
            // 有图片展示图片列表
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // Arrays.asList gives a fixed-size list backed by the split array. toDisplayImages
            // also uses this list as the preview set.
            imagePaths = Arrays.asList(topic.images.split(","));

            // Three columns, filled row by row.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            VGalleryAdapter imageAdapter = new VGalleryAdapter(activity, imagePaths);
            recyclerView.setAdapter(imageAdapter);
            imageAdapter.setListener(new VCommonListener() {
                @Override public void onItemAction(int action, Object object) {
                    // The adapter passes the tapped position as a boxed int. Only action 18 is
                    // handled, and it opens the preview at that position.
                    int position = (int) object;
                    switch (action) {
                        case 18:
                            toDisplayImages(position);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 加载 Web 内容
     *
     * @param content 话题图文信息
     */
    private void loadWebContent(String content) {
        textView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // 设置 WebView
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the autoImg script in webStr, which reports image sources
        // through control.parseImages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Exposes a VJSAndJava instance under the name "control", which is the name the page
        // script calls.
        webView.addJavascriptInterface(new VJSAndJava(), "control");
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击图片显示大图
                if (url.substring(0, url.indexOf(":")).equals("image-preview")) {
                    String path = url.substring(url.indexOf(":") + 1);
                    int position = imagePaths.indexOf(path);

                    toDisplayImages(position);
                    // 点击链接打开页面
                } else {
                    VParams params = new VParams();
                    params.what = 1;
                    params.arg0 = url;
                    VNavRouter.goWebView(activity, params);
                }
                return true;
            }
        });

        // The content replaces %1$s in webStr, and each %% in the template becomes a single %. The
        // page's onload script then sizes the images and reports them.
        String webContent = String.format(webStr, content);
        // With a null base URL, the HTML is loaded straight from the string.
        webView.loadDataWithBaseURL(null, webContent, "text/html", "UTF-8", null);
    }

    /**
     * 处理图片点击事件，跳转到预览大图
     *
     * @param position 被点击的图片序列
     */
    private void toDisplayImages(int position) {
        // Sends the whole imagePaths list with the start index, so the preview can page through
        // every image.
        VParams params = new VParams();
        params.what = position;
        params.strList = imagePaths;
        VNavRouter.goDisplayImages(activity, params);
    }

    /**
     * 查询活动详情
     */
    public void queryData() {
        // The progress dialog opened here is closed in onEventBus. Posting the result through VBus
        // lets the UI update on the main thread, whatever thread the callback runs on.
        showProgressDialog();
        TopicAPI.getInstance().queryTopicDetail(topicId, new VCallback() {
            @Override public void onDone(Object object) {
                // A successful response replaces topic before the event is sent, so refreshUI
                // reads the new state.
                topic = VGson.parseTopic(object.toString());
                VBus.send(new VTopicEvent(topic));
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VTopicEvent(desc));
            }
        });
    }

    /**
     * 关注话题
     */
    private void follow() {
        // Runs only when the sign-in and profile checks pass. After success, queryData reloads the
        // topic so the button flips, and a second event shows the toast.
        if (isSignDialog() && isUserInfoIntegrityDialog()) {
            showProgressDialog();
            TopicAPI.getInstance().followTopic(topicId, new VCallback() {
                @Override public void onDone(Object object) {
                    queryData();
                    VBus.send(new VTopicEvent(R.string.following));
                }

                @Override public void onError(int code, String desc) {
                    VBus.send(new VTopicEvent(desc));
                }
            });
        }
    }

    /**
     * 取关话题
     */
    private void unfollow() {
        // The success path matches follow: query again so the button state updates, then show a
        // toast.
        showProgressDialog();
        TopicAPI.getInstance().unfollowTopic(topicId, new VCallback() {
            @Override public void onDone(Object object) {
                queryData();
                VBus.send(new VTopicEvent(R.string.unfollowed));
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VTopicEvent(desc));
            }
        });
    }

    /**
     * 点赞活动
     */
    private void like() {
        if (isSignDialog() && isUserInfoIntegrityDialog()) {
            showProgressDialog();
            TopicAPI.getInstance().likeTopic(topicId, new VCallback() {
                @Override public void onDone(Object object) {
                    queryData();
                    // Reloads the likes tab list so that it matches the new count from queryData.
                    likesFragment.refreshLikes();
                    VBus.send(new VTopicEvent(R.string.liked));
                }

                @Override public void onError(int code, String desc) {
                    VBus.send(new VTopicEvent(desc));
                }
            });
        }
    }

    /**
     * 取赞活动
     */
    private void unlike() {
        // Like like, this queries again and reloads the likes list so the icon, count and list all
        // update.
        showProgressDialog();
        TopicAPI.getInstance().unlikeTopic(topicId, new VCallback() {
            @Override public void onDone(Object object) {
                queryData();
                likesFragment.refreshLikes();
                VBus.send(new VTopicEvent(R.string.like_cancelled));
            }

            @Override public void onError(int code, String desc) {
                VBus.send(new VTopicEvent(desc));
            }
        });
    }

    /**
     * 评论话题
     */
    private void commentTopic() {
        // Sends the topic owner's id, the channel id and the trimmed text that checkComment
        // stored. Success updates the comment count through queryData and reloads the comments
        // list.
        TopicAPI.getInstance()
            .addTopicComment(topicId, topic.userId, topic.channelId, commentContent, new VCallback() {
                @Override public void onDone(Object object) {
                    queryData();
                    commentsFragment.refreshComments();
                    VBus.send(new VTopicEvent(R.string.commented));
                }

                @Override public void onError(int code, String desc) {
                    VBus.send(new VTopicEvent(desc));
                }
            });
    }

    /**
     * 评论回复
     */
    public void replyComment() {
        // Replies to the comment held in commentModel, addressed to that comment's author. It
        // passes null where replyCommentReply passes a reply id, and it reloads only the comments
        // list, not the topic.
        TopicAPI.getInstance()
            .replyComment(topicId, commentModel.commentId, commentModel.userId, commentContent, null,
                new VCallback() {
                    @Override public void onDone(Object object) {
                        commentsFragment.refreshComments();
                        VBus.send(new VTopicEvent(R.string.replied));
                    }

                    @Override public void onError(int code, String desc) {
                        VBus.send(new VTopicEvent(desc));
                    }
                });
    }

    /**
     * 回复评论的回复
     */
    public void replyCommentReply() {
        // Replies to a reply, addressed to that reply's sender. The replyId is turned into a
        // string with + "".
        TopicAPI.getInstance()
            .replyComment(topicId, replyModel.commentId, replyModel.fromUserId, commentContent,
                replyModel.replyId + "", new VCallback() {
                    @Override public void onDone(Object object) {
                        commentsFragment.refreshComments();
                        VBus.send(new VTopicEvent(R.string.replied));
                    }

                    @Override public void onError(int code, String desc) {
                        VBus.send(new VTopicEvent(desc));
                    }
                });
    }

    /**
     * 发表评论
     */
    private void publishComment() {
        // 人员和用户信息校验通过，检查评论内容是否为空
        if (isSignDialog() && isUserInfoIntegrityDialog() && checkComment()) {
            // replyComment and replyCommentReply read the target while building the request, so
            // clearing it on the next line does not change what is sent. With the target cleared,
            // the next send is a plain topic comment unless startComment sets a new one.
            showProgressDialog();
            if (commentModel != null) {
                replyComment();
                commentModel = null;
            } else if (replyModel != null) {
                replyCommentReply();
                replyModel = null;
            } else {
                commentTopic();
            }
            // The input is cleared as soon as the request is sent, before any reply arrives.
            commentEdit.setText("");
        }
    }

    /**
     * 检查评论内容是否合法
     *
     * @return 输入的评论内容时候合法
     */
    private boolean checkComment() {
        boolean isValid = false;
        // Stores the trimmed text in commentContent for the three send methods. A blank or
        // whitespace-only input shows the enter_content toast and returns false.
        commentContent = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(commentContent)) {
            VToast.show(activity, R.string.enter_content, Toast.LENGTH_SHORT);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 对回复进行评论，调出输入框
     *
     * @param object 被评论者
     */
    public void startComment(Object object) {
        // The object decides the reply target. A CommentModel or a CommentReplyModel sets that
        // target, clears the other one and puts the name in the hint. Null or any other object
        // clears both, so the next send comments on the topic. Toggling the keyboard fires the
        // listener, which shows the input bar.
        if (isSignDialog() && isUserInfoIntegrityDialog()) {
            // 被评论者是用户
            if (object instanceof CommentModel) {
                replyModel = null;
                commentModel = (CommentModel) object;
                commentEdit.setHint(getString(R.string.reply) + " " + commentModel.nickname);
                // 被评论者是对评论的回复，一个评论有多个回复
            } else if (object instanceof CommentReplyModel) {
                commentModel = null;
                replyModel = (CommentReplyModel) object;
                commentEdit.setHint(getString(R.string.reply) + " " + replyModel.fromNickName);
            } else {
                commentModel = null;
                replyModel = null;
                commentEdit.setHint(R.string.enter_comment);
            }
            VMIME.toggleIME(activity);
        }
    }

    /**
     * 分享活动
     */
    private void shareTopic() {
        // Shares the topic's title and text with a link built from topic.topicId.
        showShare(topic.title, topic.text, VConfig.getShareTopicUrl(topic.topicId));
    }

    @OnClick({
        R.id.btn_back, R.id.img_avatar, R.id.text_subhead, R.id.btn_follow, R.id.layout_like,
        R.id.layout_comment, R.id.layout_share, R.id.btn_send, R.id.layout_comment_input
    }) public void onClick(View view) {

        // One params object, used by the avatar and channel cases.
        VParams params = new VParams();
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_follow:
                // Sends the opposite of the current follow state.
                if (VModelUtil.isFollow(topic)) {
                    unfollow();
                } else {
                    follow();
                }
                break;
            case R.id.img_avatar:
                params.what = topic.userId;
                VNavRouter.goUserDetails(activity, params);
                break;
            case R.id.text_subhead:
                params.what = topic.channelId;
                VNavRouter.goChannelDetails(activity, params);
                break;
            case R.id.layout_like:
                if (VModelUtil.isLike(topic)) {
                    unlike();
                } else {
                    like();
                }
                break;
            case R.id.layout_comment:
                // Passing null clears any reply target, so the send goes to the topic itself.
                startComment(null);
                break;
            case R.id.layout_comment_input:
                VMIME.toggleIME(activity);
                break;
            case R.id.layout_share:
                shareTopic();
                break;
            case R.id.btn_send:
                publishComment();
                break;
        }
    }

    /**
     * Every event closes the progress dialog. Only refreshing events redraw the page, and every
     * event is passed to VToast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventBus(VTopicEvent event) {
        dismissDialog();
        if (event.isRefresh) {
            refreshUI();
        }

        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    /**
     * 初始化输入法切换监听
     */
    private void initIMEListener() {
        // The comment input bar is visible only while the keyboard is up, and it takes focus when
        // the keyboard shows.
        VMIME.setIMEListener(activity, new VMIME.OnIMEListener() {
            @Override public void onIMEChange(boolean isShow, int imeHeight) {
                if (isShow) {
                    commentLayout.setVisibility(View.VISIBLE);
                    commentEdit.requestFocus();
                } else {
                    commentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 本地 JS 与 Java 交互工具类
     */
    public class VJSAndJava {
        /**
         * js 调用，记录所有图片
         */
        @JavascriptInterface public void parseImages(String images) {
            // The page script calls this once the page loads. JavascriptInterface methods run on a
            // WebView background thread, not the main thread. "a,b" becomes [a, b], and an empty
            // string becomes a list with one empty entry.
            VMLog.i("js to java images %s", images);
            imagePaths = Arrays.asList(images.split(","));
        }
    }

    /**
     * 将文本转换为 Web 内容
     */
    private String parseText2Web(String text) {
        if (TextUtils.isEmpty(text)) {
        }
        // Double newlines are replaced first. Otherwise the single-newline rule would consume
        // them. "a\n\nb" becomes a</p><br/><p …>b, a paragraph break with a blank line between,
        // and "a\nb" becomes two paragraphs.
        text = text.replaceAll("\n\n", "</p><br/><p style=\"margin: 0 auto;\">")
            .replaceAll("\n", "</p><p style=\"margin: 0 auto;\">");
        return "<div style=\"text-indent:2em; font-size:18px; line-height:24px; color:#7a8299;\"><p style=\"margin: 0 auto;\">"
            + text
            + "</p></div>";
    }

    // 用于 WebView 内容样式
    private String webStr = "<html>"
        + "<head>"
        + "<meta name='content-type' content='text/html; charset=utf-8'>"
        + "<meta http-equlv='Content-Type' content='text/html;charset=utf-8'>"
        + "<style type='text/css'>"
        // 根据设备调节宽度
        + "     body {word-wrap:break-word !important;width=100%% !important; padding: 8px;}"
        + "</style>"
        + "</head>"
        + "<body>"
        + "%1$s"
        + "<script type='text/javascript'>"
        + "function autoImg(){"
        + "     var imgArr = document.getElementsByTagName('img');"
        + "     var length = imgArr.length;"
        + "     var img;"
        + "     var pics = '';"
        + "     for(var i=0; i < length; i++){"
        + "         img = imgArr[i];"
        + "         img.style.width = '100%%';"
        + "         img.style.height = 'auto';"
        + "         pics = pics + img.src + (i < length - 1 ? ',' : '');"
        + "         img.onclick = function(){"
        // 本地图片点击事件拦截
        + "             window.location.href='image-preview:' + this.src;"
        + "         }"
        + "     }"
        + "     control.parseImages(pics)"
        + "}"
        + "window.onload = function(){"
        + "     autoImg();"
        + "}"
        + "</script>"
        + "</body>"
        + "</html>";

}
