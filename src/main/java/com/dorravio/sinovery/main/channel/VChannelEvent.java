/*
 * Carries the result of a channel-related request over the bus. The data constructors store one
 * payload and set isRefresh true, which is the flag SelectChannelActivity.onEventBus checks before
 * using channelResult. The message constructors pass only text or a message id to VEvent.
 * isLoadMore is set by the sender after construction.
 */
package com.dorravio.sinovery.main.channel;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.ChannelResult;
import com.dorravio.sinovery.main.bean.TopicResult;

/**
 * Function: 频道事件
 */
public class VChannelEvent extends VEvent {
    // 频道数据项
    public ChannelModel channel;
    // 是否是加载更多
    public boolean isLoadMore;
    // 频道列表结果
    public ChannelResult channelResult;
    // 话题列表结果
    public TopicResult topicResult;

    public VChannelEvent(boolean isRefresh) {
        super(isRefresh);
    }

    public VChannelEvent(String msg) {
        super(msg);
    }

    public VChannelEvent(int msgId) {
        super(msgId);
    }

    public VChannelEvent(ChannelModel result) {
        this.channel = result;
        this.isRefresh = true;
    }

    public VChannelEvent(ChannelResult result) {
        this.channelResult = result;
        this.isRefresh = true;
    }

    public VChannelEvent(TopicResult result) {
        this.topicResult = result;
        this.isRefresh = true;
    }

}
