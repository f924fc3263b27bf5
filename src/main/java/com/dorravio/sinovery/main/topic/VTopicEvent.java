/*
 * Carries a TopicModel or a message through the event bus; only the TopicModel constructor sets
 * isRefresh, while the no-argument constructor leaves topic null and isLoadMore false.
 */
package com.dorravio.sinovery.main.topic;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.TopicModel;

/**
 * 话题相关事件
 */
public class VTopicEvent extends VEvent {

    // 话题数据
    public TopicModel topic;
    // 是否是加载更多
    public boolean isLoadMore = false;

    public VTopicEvent() {
    }

    public VTopicEvent(int msgId) {
        super(msgId);
    }

    public VTopicEvent(String message) {
        super(message);
    }

    public VTopicEvent(boolean isOK) {
        super(isOK);
    }

    public VTopicEvent(TopicModel topic) {
        this.topic = topic;
        isRefresh = true;
    }

}
