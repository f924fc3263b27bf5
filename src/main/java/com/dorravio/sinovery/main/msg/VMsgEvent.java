/*
 * Carries the results of message requests over VBus to the activities' onEventBus handlers. The
 * constructors that take a result set isRefresh, so subscribers treat the event as data to show;
 * the others hand a text, id or flag to VEvent.
 */
package com.dorravio.sinovery.main.msg;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.MsgPushResult;
import com.dorravio.sinovery.main.bean.MsgSysResult;

/**
 * 服务器返回信息
 */
public class VMsgEvent extends VEvent {
    // 系统消息列表
    public MsgSysResult msgSysResult;
    // 推送消息列表
    public MsgPushResult msgPushResult;

    // 是否是新消息
    public boolean isNewMsg = false;
    // 是否是加载更多
    public boolean isLoadMore = false;

    public VMsgEvent() {
        super();
    }

    public VMsgEvent(String msg) {
        super(msg);
    }

    public VMsgEvent(int what) {
        super(what);
    }

    public VMsgEvent(boolean isRefresh) {
        super(isRefresh);
    }

    /**
     * Only a non-null msgSysResult makes SysMsgActivity update its list.
     */
    public VMsgEvent(MsgSysResult msgSysResult) {
        this.msgSysResult = msgSysResult;
        this.isRefresh = true;
    }

    public VMsgEvent(MsgPushResult msgPushResult) {
        this.msgPushResult = msgPushResult;
        this.isRefresh = true;
    }
}
