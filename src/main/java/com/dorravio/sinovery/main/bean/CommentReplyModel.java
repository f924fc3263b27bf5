/*
 * Plain data holder for one reply within a comment, carrying the sender's profile fields and the
 * nickname of the user replied to.
 */
package com.dorravio.sinovery.main.bean;

public class CommentReplyModel {
    public int agreeNum;
    public int replyId;
    public int commentId;
    public String reply;
    public int fromUserId;
    public int toUserId;
    public int toReplyId;
    public int topicId;
    public long createTime;

    public String fromAvatar;
    public String fromNickName;
    public int fromSex;

    public String toNickName;
}
