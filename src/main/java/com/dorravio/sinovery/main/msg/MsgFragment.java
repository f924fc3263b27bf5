/*
 * Shows a summary of one push message and one system message, each in a swipeable row with a
 * delete button, plus an empty layout when there is neither. When the user is signed in,
 * queryMsgSimple fetches both through MsgAPI into msgPushModel and msgSysModel, and a successful
 * delete clears one of them. Every callback posts a VMsgEvent through VBus. onEventBus, on the
 * main thread, closes the spinner and dialog and redraws from the two models. The redraw also
 * tells MainActivity whether to show its unread-message dot. Data is reloaded on creation, on
 * every resume, when the fragment is shown and on pull-down.
 */
package com.dorravio.sinovery.main.msg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.bean.MsgPushModel;
import com.dorravio.sinovery.main.bean.MsgSysModel;
import com.dorravio.sinovery.network.MsgAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.utils.VModelUtil;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VRefreshHeaderView;
import com.dorravio.sinovery.widget.VToast;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.solbetro.develop.library.tools.widget.VMSwipeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 描述：消息主要页面
 */
public class MsgFragment extends VFragment {

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;

    @BindView(R.id.layout_sys_msg)
    LinearLayout sysMsgLayout;
    @BindView(R.id.text_sys_message)
    TextView sysMessageView;
    @BindView(R.id.view_sys_notify)
    View sysNotifyView;
    @BindView(R.id.swipe_sys_msg)
    VMSwipeLayout sysSwipeLayout;
    @BindView(R.id.img_btn_sys_delete)
    ImageButton sysDeleteBtn;

    @BindView(R.id.layout_push_msg)
    LinearLayout pushMsgLayout;
    @BindView(R.id.text_push_message)
    TextView pushMessageView;
    @BindView(R.id.view_push_notify)
    View pushNotifyView;
    @BindView(R.id.swipe_push_msg)
    VMSwipeLayout pushSwipeLayout;
    @BindView(R.id.img_btn_push_delete)
    ImageButton pushDeleteBtn;

    @BindView(R.id.layout_empty)
    LinearLayout emptyLayout;

    /**
     * A null model means there is nothing of that kind to show, and its row is hidden. Both models
     * are cleared before each fetch, and one is cleared after its own delete succeeds.
     */
    private MsgSysModel msgSysModel;
    private MsgPushModel msgPushModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_msg, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * 视图创建完成调用方法
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh listener has to be in place before loadMsgData starts the refresh.
        init();
        loadMsgData();
    }

    /**
     * 界面各种初始化操作
     */
    private void init() {
        // 初始化界面刷新控件
        initRefreshLayout();

        // 设置刷新监听事件
        setRefreshListener();
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefreshLayout() {
        // Only the pull-down header is used; this page has no paging.
        refreshLayout.setEnableLoadmore(false);
        VRefreshHeaderView headerView = new VRefreshHeaderView(activity);
        refreshLayout.setHeaderView(headerView);
    }

    /**
     * 获取消息数据
     */
    private void loadMsgData() {
        // Starts the spinner and also queries directly; a pull-down reaches queryMsgSimple through
        // the refresh listener instead.
        refreshLayout.startRefresh();
        queryMsgSimple();
    }

    /**
     * 刷新事件监听
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // 刷新列表
                queryMsgSimple();
            }
        });
    }

    /**
     * 获取简单的消息通知
     */
    private void queryMsgSimple() {
        // Nothing is fetched when not signed in: the models keep their current values and the
        // refresh started for this query ends.
        if (isSign()) {
            // Cleared first, so a part missing from the reply, or a failed request, leaves that
            // model null.
            msgPushModel = null;
            msgSysModel = null;
            MsgAPI.getInstance().queryMessageSimple(new VCallback() {
                @Override
                public void onDone(Object object) {
                    JSONObject jData = (JSONObject) object;
                    JSONObject jPush = jData.optJSONObject("pushMessage");
                    if (jPush != null) {
                        msgPushModel = VGson.parseMsgPush(jPush.toString());
                    }
                    JSONObject jSys = jData.optJSONObject("sysMessage");
                    if (jSys != null) {
                        msgSysModel = VGson.parseMsgSys(jSys.toString());
                    }
                    VBus.send(new VMsgEvent(true));
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    VBus.send(new VMsgEvent(errMsg));
                }
            });
        } else {
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * 删除推送消息
     */
    private void deletePushMsg() {
        // The same scrollAuto(1) call is made by the row clicks. The progress dialog opened here
        // is dismissed by onEventBus on both success and error.
        pushSwipeLayout.scrollAuto(1);
        showProgressDialog();
        MsgAPI.getInstance().deletePushMsg(null, "1", new VCallback() {
            @Override
            public void onDone(Object object) {
                // Only the push model is dropped, locally and without a refetch; the system
                // message keeps its data.
                msgPushModel = null;
                VBus.send(new VMsgEvent(true));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                VBus.send(new VMsgEvent(errMsg));
            }
        });
    }

    /**
     * 删除系统消息
     */
    private void deleteSysMsg() {
        // Mirrors deletePushMsg, but for the system row.
        sysSwipeLayout.scrollAuto(1);
        showProgressDialog();
        MsgAPI.getInstance().deleteSysMsg(null, "1", new VCallback() {
            @Override
            public void onDone(Object object) {
                msgSysModel = null;
                VBus.send(new VMsgEvent(true));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                VBus.send(new VMsgEvent(errMsg));
            }
        });
    }

    /**
     * 刷新列表 UI
     */
    private void refreshUI() {
        // 检查是否显示红点
        checkMsgNotify();

        // 刷新推送消息数据
        if (msgPushModel == null) {
            // A row is shown only when its model exists, and its red dot only while VModelUtil
            // reports the message unread.
            pushMsgLayout.setVisibility(View.GONE);
        } else {
            pushMsgLayout.setVisibility(View.VISIBLE);
            pushMessageView.setText(msgPushModel.title);
            if (VModelUtil.isRead(msgPushModel)) {
                pushNotifyView.setVisibility(View.GONE);
            } else {
                // 更新消息红点
                pushNotifyView.setVisibility(View.VISIBLE);
            }
        }

        // 刷新系统消息数据
        if (msgSysModel == null) {
            sysMsgLayout.setVisibility(View.GONE);
        } else {
            sysMsgLayout.setVisibility(View.VISIBLE);
            // messageType picks the format string. Types 1, 3, 4 and 7 take nickname then
            // topicTitle, 2 takes only nickname, and 5 and 6 take only topicTitle. Any other type
            // leaves the text empty. For example, type 2 fills follow_you with nickname alone.
            String message = "";
            if (msgSysModel.messageType.equals("1")) {
                message = String.format(getString(R.string.replied_topic_on),
                        msgSysModel.nickname, msgSysModel.topicTitle);
            } else if (msgSysModel.messageType.equals("2")) {
                message = String.format(getString(R.string.follow_you),
                        msgSysModel.nickname);
            } else if (msgSysModel.messageType.equals("3")) {
                message = String.format(getString(R.string.liked_topic),
                        msgSysModel.nickname, msgSysModel.topicTitle);
            } else if (msgSysModel.messageType.equals("4")) {
                message = String.format(getString(R.string.replied_comment_on),
                        msgSysModel.nickname, msgSysModel.topicTitle);
            } else if (msgSysModel.messageType.equals("5")) {
                message = String.format(getString(R.string.topic_not_been_approved),
                        msgSysModel.topicTitle);
            } else if (msgSysModel.messageType.equals("6")) {
                message = String.format(getString(R.string.topic_not_been_approved_again),
                        msgSysModel.topicTitle);
            } else if (msgSysModel.messageType.equals("7")) {
                message = String.format(getString(R.string.liked_comment),
                        msgSysModel.nickname, msgSysModel.topicTitle);
            }
            sysMessageView.setText(message);
            if (VModelUtil.isRead(msgSysModel)) {
                sysNotifyView.setVisibility(View.GONE);
            } else {
                // 更新消息红点
                sysNotifyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检查是否显示消息提醒红点
     */
    private void checkMsgNotify() {
        // The dot is on if either model exists and is unread. For example, a read push message
        // with an unread system message still turns it on. The call below requires the host to be
        // a MainActivity.
        boolean isShowNotify = false;
        if (msgPushModel != null && !VModelUtil.isRead(msgPushModel)) {
            isShowNotify = true;
        }
        if (msgSysModel != null && !VModelUtil.isRead(msgSysModel)) {
            isShowNotify = true;
        }
        ((MainActivity) activity).updateDotMsg(isShowNotify);

        // 如果没有消息展示空布局
        if (msgPushModel == null && msgSysModel == null) {
            // Shown only when both models are null, such as after both rows are deleted or when a
            // fetch returns neither part.
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 窗口可见显示状态回调方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment while signed in reloads the data. Hiding it, or showing it while
        // signed out, only stops the spinner, and is skipped when refreshLayout is not bound.
        if (!hidden && isSign()) {
            loadMsgData();
        } else if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * 点击事件
     *
     * @param view v
     */
    @OnClick({R.id.img_btn_push_delete, R.id.img_btn_sys_delete, R.id.layout_push_msg_click, R.id.layout_sys_msg_click})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_push_delete:
                // 删除一条推送消息
                deletePushMsg();
                break;
            case R.id.img_btn_sys_delete:
                // 删除一条系统消息
                deleteSysMsg();
                break;
            case R.id.layout_push_msg_click:
                // 跳转推送消息列表
                pushSwipeLayout.scrollAuto(1);
                VNavRouter.goPushMessage(activity);
                break;
            case R.id.layout_sys_msg_click:
                // 跳转系统消息列表
                sysSwipeLayout.scrollAuto(1);
                VNavRouter.goSysMessage(activity);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus 事件接收方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VMsgEvent msgEvent) {
        // 关闭加载框
        dismissDialog();
        // The dialog and spinner are closed for every event, success or error, before any redraw.
        refreshLayout.finishRefreshing();
        // Only events flagged isRefresh redraw from the models; an event flagged isNewMsg starts a
        // full reload.
        if (msgEvent.isRefresh) {
            refreshUI();
        }
        if (msgEvent.isNewMsg) {
            loadMsgData();
        }

        // Every event is passed to VToast, which decides what to show.
        VToast.show(activity, msgEvent, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册 EventBus 接收消息
        EventBus.getDefault().register(this);

        // Reloads on every resume, after registering so the reply's event can be received. On
        // first display this follows the load already made in onActivityCreated.
        loadMsgData();
    }

    @Override
    public void onPause() {
        // Pairs with the register in onResume; greenrobot EventBus rejects a second registration
        // of the same subscriber.
        super.onPause();
        // 取消注册 EventBus
        EventBus.getDefault().unregister(this);
    }

}
