/*
 * Carries either one page of followed items or a message from the network callbacks to the follow
 * fragments' onEventBus handlers.
 */
package com.dorravio.sinovery.main.follow;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.ChannelResult;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserResult;

/**
 * 关注的事件
 */
public class VFollowEvent extends VEvent {

    public ChannelResult channelResult;
    public TopicResult topicResult;     // 关注话题
    public UserResult userResult;       // 关注用户

    /**
     * Set by the sender after construction; true means the page is appended instead of replacing
     * the list.
     */
    public boolean isLoadMore = false;

    public VFollowEvent(int msgId) {
        super(msgId);
    }

    /**
     * Each result constructor sets isRefresh, which the handlers test before reading a result; the
     * message constructors leave that to VEvent.
     */
    public VFollowEvent(ChannelResult channelResult) {
        this.channelResult = channelResult;
        isRefresh = true;
    }

    public VFollowEvent(TopicResult topicResult) {
        this.topicResult = topicResult;
        isRefresh = true;
    }

    public VFollowEvent(UserResult userResult) {
        this.userResult = userResult;
        isRefresh = true;
    }

    public VFollowEvent(String msg) {
        super(msg);
    }

    public VFollowEvent(boolean isRefresh) {
        super(isRefresh);
    }
}
