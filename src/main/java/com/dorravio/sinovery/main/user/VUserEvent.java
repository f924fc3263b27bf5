/*
 * Event posted on VBus by UserDetailsActivity; the message and msgId forms come from VEvent, while
 * the user and topic forms set isRefresh so onEventBus applies them, and the sender fills in
 * isLoadMore afterwards.
 */
package com.dorravio.sinovery.main.user;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserModel;

/**
 * Description 用户事件类
 */
public class VUserEvent extends VEvent {

    public UserModel user;
    public TopicResult topicResult;

    public boolean isLoadMore;

    public VUserEvent(String message) {
        super(message);
    }

    public VUserEvent(int msgId) {
        super(msgId);
    }

    public VUserEvent(UserModel user) {
        this.user = user;
        isRefresh = true;
    }

    public VUserEvent(TopicResult topicResult) {
        this.topicResult = topicResult;
        isRefresh = true;
    }
}
