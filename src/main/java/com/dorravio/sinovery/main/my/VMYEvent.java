/*
 * Profile-module event, built from a refresh flag, a message string or a message resource id.
 */
package com.dorravio.sinovery.main.my;

import com.dorravio.sinovery.bus.VEvent;

/**
 * Description 我模块事件
 */

public class VMYEvent extends VEvent {
    public VMYEvent(boolean isRefresh) {
        super(isRefresh);
    }

    public VMYEvent(String msg) {
        super(msg);
    }

    public VMYEvent(int msgId) {
        super(msgId);
    }
}
