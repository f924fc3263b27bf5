/*
 * Carries a home-screen reply from HomeFragment's request callbacks to its onEventBus. It holds a
 * topic page in result together with isLoadMore, the hot lists, or only a message passed to
 * VEvent.
 */
package com.dorravio.sinovery.main.home;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserModel;

import java.util.List;

/**
 * 描述：首页主要信息获取通知事件
 */
public class VHomeEvent extends VEvent {

    public TopicResult result;
    public boolean isLoadMore = false;

    public List<UserModel> hotUsers;
    public List<ChannelModel> hotChannels;

    public VHomeEvent() {
        super();
    }

    public VHomeEvent(int msgId) {
        super(msgId);
    }

    /**
     * Sets isRefresh, which together with a non-null result marks a topic page for onEventBus.
     */
    public VHomeEvent(TopicResult result) {
        this.result = result;
        this.isRefresh = true;
    }

    public VHomeEvent(String msg) {
        super(msg);
    }

    public VHomeEvent(boolean isRefresh) {
        super(isRefresh);
    }
}
