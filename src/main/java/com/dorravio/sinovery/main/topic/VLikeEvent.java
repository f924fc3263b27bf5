/*
 * Carries a LikeResult page or a message; TopicLikesFragment updates its list only when isRefresh
 * is set, as the LikeResult constructor does, and isLoadMore chooses append over replace.
 */
package com.dorravio.sinovery.main.topic;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.LikeResult;

/**
 * 点赞相关事件
 */
public class VLikeEvent extends VEvent {

    public LikeResult likeResult;

    public boolean isLoadMore = false;

    public VLikeEvent(int msgId) {
        super(msgId);
    }

    public VLikeEvent(String message) {
        super(message);
    }

    public VLikeEvent(boolean isOK) {
        super(isOK);
    }

    public VLikeEvent(LikeResult likeResult) {
        this.likeResult = likeResult;
        isRefresh = true;
    }
}
