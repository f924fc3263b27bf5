/*
 * Renders one list row for a channel, topic, user or system message, picking a fill routine by the
 * runtime class of the object passed to setData. The constructor inflates the row layout into
 * itself and binds the child views. Click listeners registered once in init forward an integer
 * action code plus the current object to the shared adapter, so each click reports whatever
 * setData stored last. setData stores the display flags and resets the parts only some types show.
 * It then runs the type's fill routine, styles the follow button and hides the title or subhead
 * when its text ends up empty.
 */
package com.dorravio.sinovery.widget.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.MsgSysModel;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.utils.VModelUtil;
import com.dorravio.sinovery.widget.VSimpleAdapter;
import com.solbetro.develop.library.tools.utils.VMDateUtil;
import com.solbetro.develop.library.tools.widget.VMSwipeLayout;

/**
 * Description: 简单 Item 实现，用于展示频道，用户，话题等简单信息
 */
public class VSimpleItem extends LinearLayout {

    @BindView(R.id.layout_swipe)
    VMSwipeLayout swipeLayout; // 滑动布局
    @BindView(R.id.layout_item)
    RelativeLayout itemLayout; // Item 布局

    @BindView(R.id.img_avatar)
    ImageView avatarView; // 头像
    @BindView(R.id.text_title)
    TextView titleView; // 标题
    @BindView(R.id.text_subhead)
    TextView subheadView; // 副标题

    @BindView(R.id.btn_follow)
    Button followBtn; // 关注、取消关注按钮
    @BindView(R.id.img_btn_delete)
    ImageButton deleteBtn; // 删除按钮

    @BindView(R.id.layout_topic_info)
    LinearLayout infoLayout; // 话题统计信息布局
    @BindView(R.id.text_topic_like)
    TextView likeCountView; // 点赞数量
    @BindView(R.id.text_topic_comment)
    TextView commentCountView; // 评论数量

    @BindView(R.id.text_time)
    TextView timeView; // 消息时间
    @BindView(R.id.view_dot_msg)
    View dotView; // 未读消息提示点

    private Context context;
    private VSimpleAdapter adapter; // 列表适配器

    /**
     * Each click listener reads this at click time, so a row reused for another object reports the
     * new one without registering its listeners again.
     */
    private Object object; // 关联对象

    private boolean isShowBtn = false; // 右边是否显示按钮（关注或者取消关注按钮）
    private boolean isSwipe = true; // 是否支持滑动操作
    private boolean isShowInfo = false; // 是否显示信息统计布局
    private boolean isShowNotify = false; // 是否显示未读消息

    public VSimpleItem(Context context, VSimpleAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        init();
    }

    private void init() {
        // Width matches the parent and height wraps the content, so each row spans the list and
        // sizes to its inflated layout.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);

        // Inflates with this view as root and attaches the children, which must happen before
        // ButterKnife.bind can find them by id.
        LayoutInflater.from(context).inflate(R.layout.item_simple, this);
        ButterKnife.bind(this);

        // 整个 Item 点击事件
        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe layout is moved with scrollAuto(1) before the adapter hears of the
                // click; the delete button runs the same two steps, while avatar and follow clicks
                // skip the scroll.
                swipeLayout.scrollAuto(1);
                adapter.onItemAction(0, object);
            }
        });

        // 头像点击事件
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action codes reach VSimpleAdapter.onItemAction unchanged: 0 for the row, 19 for
                // the avatar, 32 for the follow button and 17 for delete, each with the object
                // from the latest setData, or null if none was set yet.
                adapter.onItemAction(19, object);
            }
        });
        // 关注按钮点击事件
        followBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onItemAction(32, object);
            }
        });
        // 删除按钮点击事件
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.scrollAuto(1);
                adapter.onItemAction(17, object);
            }
        });
    }

    /**
     * 设置数据
     */
    public void setData(Object object, boolean isShowBtn, boolean isSwipe, boolean isShowInfo, boolean isShowNotify) {
        this.object = object;
        this.isShowBtn = isShowBtn;
        this.isSwipe = isSwipe;
        this.isShowInfo = isShowInfo;
        this.isShowNotify = isShowNotify;
        // Swiping is switched per call, since the same view may be rebound for a list that allows
        // it and for one that does not.
        swipeLayout.setSwipe(isSwipe);
        // Only a topic shows the info layout again, so a rebound row keeps no old counts.
        infoLayout.setVisibility(GONE);
        // Which fill routine runs depends only on the object's runtime class; the boolean flags
        // are read inside the routines, not here.
        if (object instanceof ChannelModel) {
            disposeChannel();
        }
        if (object instanceof TopicModel) {
            disposeTopic();
        }
        if (object instanceof UserModel) {
            disposeUser();
        }

        // Hidden for every row and shown only for a system message, so a rebound row does not keep
        // a previous message's time.
        timeView.setVisibility(GONE);
        if (object instanceof MsgSysModel) {
            timeView.setVisibility(VISIBLE);
            disposeMsg();
        }

        if (this.isShowBtn) {
            followBtn.setVisibility(VISIBLE);
            // VModelUtil.isFollow picks the style: a followed object gets the unfollow text with
            // black border and text colour, and any other object gets the follow text in blue.
            if (VModelUtil.isFollow(object)) {
                followBtn.setText(R.string.unfollow);
                followBtn.setBackgroundResource(R.drawable.btn_border_black);
                followBtn.setTextColor(context.getResources().getColor(R.color.btn_black));
            } else {
                followBtn.setText(R.string.follow);
                followBtn.setBackgroundResource(R.drawable.btn_border_blue);
                followBtn.setTextColor(context.getResources().getColor(R.color.btn_blue));
            }
        } else {
            followBtn.setVisibility(GONE);
        }

        // 标题信息为空的时候不显示
        if (TextUtils.isEmpty(titleView.getText().toString())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
        // 副标题信息为空的时候不显示
        if (TextUtils.isEmpty(subheadView.getText().toString())) {
            subheadView.setVisibility(GONE);
        } else {
            subheadView.setVisibility(VISIBLE);
        }
    }

    /**
     * The logo goes through loadItemIcon with the context, whereas the other routines use
     * loadItemAvatar with this view and a sex value.
     */
    private void disposeChannel() {
        String avatarUrl = ((ChannelModel) object).channelLogo;
        titleView.setText(((ChannelModel) object).channelName);
        // 隐藏副标题 (emptied too, so the check in setData keeps it hidden)
        subheadView.setText("");
        subheadView.setVisibility(GONE);

        VImageLoader.loadItemIcon(context, avatarUrl, avatarView);
    }

    /**
     * Like and comment counts appear only when setData got isShowInfo true, written as plain
     * decimal text, so agreeNum 12 shows as "12".
     */
    private void disposeTopic() {
        TopicModel topic = (TopicModel) object;
        String avatarUrl = topic.avatar;
        int sex = topic.sex;

        titleView.setText(topic.title);
        subheadView.setText(topic.channelName);

        VImageLoader.loadItemAvatar(this, avatarUrl, avatarView, sex);

        if (isShowInfo) {
            infoLayout.setVisibility(VISIBLE);
            likeCountView.setText(String.valueOf(topic.agreeNum));
            commentCountView.setText(String.valueOf(topic.commentNum));
        } else {
            infoLayout.setVisibility(GONE);
        }
    }

    /**
     * The user's sex is passed with the avatar URL to the loader.
     */
    private void disposeUser() {
        String avatarUrl = ((UserModel) object).avatar;
        int sex = ((UserModel) object).sex;

        titleView.setText(((UserModel) object).nickname);
        subheadView.setText(((UserModel) object).introduction);

        // 加载用户头像
        VImageLoader.loadItemAvatar(this, avatarUrl, avatarView, sex);
    }

    /**
     * Each messageType from "1" to "7" picks its own format string, filled with the sender's
     * nickname, the topic title or both; any other value leaves the subhead empty. The time is
     * formatted by VMDateUtil.parseTime, the avatar loads with sex 0, and the unread dot is
     * updated only when isShowNotify is true.
     */
    private void disposeMsg() {
        MsgSysModel msgSysModel = (MsgSysModel) object;
        String avatarUrl = msgSysModel.avatar;

        String message = "";
        if (msgSysModel.messageType.equals("1")) {
            message = String.format(context.getString(R.string.replied_topic_on), msgSysModel.nickname, msgSysModel.topicTitle);
        } else if (msgSysModel.messageType.equals("2")) {
            message = String.format(context.getString(R.string.follow_you), msgSysModel.nickname);
        } else if (msgSysModel.messageType.equals("3")) {
            message = String.format(context.getString(R.string.liked_topic), msgSysModel.nickname, msgSysModel.topicTitle);
        } else if (msgSysModel.messageType.equals("4")) {
            message = String.format(context.getString(R.string.replied_comment_on), msgSysModel.nickname, msgSysModel.topicTitle);
        } else if (msgSysModel.messageType.equals("5")) {
            message = String.format(context.getString(R.string.topic_not_been_approved), msgSysModel.topicTitle);
        } else if (msgSysModel.messageType.equals("6")) {
            message = String.format(context.getString(R.string.topic_not_been_approved_again), msgSysModel.topicTitle);
        } else if (msgSysModel.messageType.equals("7")) {
            message = String.format(context.getString(R.string.liked_comment), msgSysModel.nickname, msgSysModel.topicTitle);
        }

        // 加载用户头像
        VImageLoader.loadItemAvatar(this, avatarUrl, avatarView, 0);

        subheadView.setText(message);
        timeView.setText(VMDateUtil.parseTime(msgSysModel.createTime));

        if (isShowNotify) {
            // 判断消息是否已读
            if (VModelUtil.isRead(msgSysModel)) {
                dotView.setVisibility(GONE);
            } else {
                dotView.setVisibility(VISIBLE);
            }
        }
    }
}
