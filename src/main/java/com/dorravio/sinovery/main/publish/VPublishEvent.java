package com.dorravio.sinovery.main.publish;

import com.dorravio.sinovery.bus.VEvent;

/**
 * Carries a publish result message, as text or a string resource id, to PublishActivity.
 */
public class VPublishEvent extends VEvent {

    public VPublishEvent(String msg){
        super(msg);
    }

    public VPublishEvent(int msgId){
        super(msgId);
    }
}
