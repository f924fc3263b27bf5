/*
 * Plain data holder for one system message linking a sender, a receiver and a topic.
 */
package com.dorravio.sinovery.main.bean;

public class MsgSysModel {

    public String avatar;
    public long createTime;
    public int fromUserId;
    public int isRead;
    public int toUserId;
    public String messageId;
    public String messageType;
    public String nickname;
    public int topicId;
    public String topicTitle;
}
