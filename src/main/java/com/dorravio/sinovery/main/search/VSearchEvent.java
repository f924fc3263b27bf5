/*
 * Carries the outcome of one search or follow request from network callbacks to the search result
 * fragments over VBus. The outcome is either a parsed result page or a message, given as text or
 * as a string resource id. Constructors that take a result set isRefresh, which
 * SearchUsersFragment checks together with userResult before touching its list, and type picks the
 * fragment that handles the event.
 */
package com.dorravio.sinovery.main.search;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.ChannelResult;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserResult;
import com.dorravio.sinovery.network.NetAPI;

/**
 * 搜索结果事件
 */
public class VSearchEvent extends VEvent {

    public ChannelResult channelResult;
    public TopicResult topicResult;
    public UserResult userResult;
    // 加载更多标识
    public boolean isLoadMore = false;
    /**
     * The search the event answers, as the type of SearchAPI.search (NetAPI.TYPE_TOPIC,
     * TYPE_CHANNEL or TYPE_USER): all three result fragments hear it, and only that one handles it.
     */
    public int type;

    /**
     * Constructors without a type argument leave type at 0.
     */
    public VSearchEvent(boolean isRefresh) {
        super(isRefresh);
    }

    public VSearchEvent(String msg) {
        super(msg);
    }

    public VSearchEvent(int msgId) {
        super(msgId);
    }

    public VSearchEvent(int type, String msg) {
        super(msg);
        this.type = type;
    }

    public VSearchEvent(int type, int msgId) {
        super(msgId);
        this.type = type;
    }

    /**
     * Only the result matching type is set here, and the other two result fields stay null.
     */
    public VSearchEvent(ChannelResult channelResult) {
        this.channelResult = channelResult;
        this.isRefresh = true;
        this.type = NetAPI.TYPE_CHANNEL;
    }

    public VSearchEvent(TopicResult topicResult) {
        this.topicResult = topicResult;
        this.isRefresh = true;
        this.type = NetAPI.TYPE_TOPIC;
    }

    public VSearchEvent(UserResult userResult) {
        this.userResult = userResult;
        this.isRefresh = true;
        this.type = NetAPI.TYPE_USER;
    }
}
