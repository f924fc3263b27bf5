/*
 * Carries either a CommentResult or a message id, message text or status flag passed to VEvent;
 * only the CommentResult constructor sets isRefresh, so the others make message-only events.
 */
package com.dorravio.sinovery.main.topic;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.main.bean.CommentResult;

/**
 * 评论相关事件
 */
public class VCommentEvent extends VEvent {

    public CommentResult commentResult;

    public boolean isLoadMore = false;

    public VCommentEvent(int msgId) {
        super(msgId);
    }

    public VCommentEvent(String message) {
        super(message);
    }

    public VCommentEvent(boolean isOK) {
        super(isOK);
    }

    public VCommentEvent(CommentResult resultModel) {
        commentResult = resultModel;
        isRefresh = true;
    }
}
