package com.dorravio.sinovery.main.search;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.ChannelResult;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserResult;

/**
 * 搜索结果事件
 */
public class VSearchEvent extends VEvent {

    /**
     * The result constructors set exactly one of these fields plus isRefresh; the message
     * constructors leave all three null.
     */
    public ChannelResult channelResult;
    public TopicResult topicResult;
    public UserResult userResult;
    // 加载更多标识
    public boolean isLoadMore = false;

    public VSearchEvent(boolean isRefresh) {
        super(isRefresh);
    }

    public VSearchEvent(String msg) {
        super(msg);
    }

    public VSearchEvent(int msgId) {
        super(msgId);
    }

    public VSearchEvent(ChannelResult channelResult) {
        this.channelResult = channelResult;
        this.isRefresh = true;
    }

    public VSearchEvent(TopicResult topicResult) {
        this.topicResult = topicResult;
        this.isRefresh = true;
    }

    /**
     * isRefresh being true is what makes SearchUsersFragment read userResult.
     */
    public VSearchEvent(UserResult userResult) {
        this.userResult = userResult;
        this.isRefresh = true;
    }
}
