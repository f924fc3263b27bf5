/*
 * Plain data holder for one comment on a topic, with its author's profile fields, agree and reply
 * counts, and nested replies in replyList.
 */
package com.dorravio.sinovery.main.bean;

import java.util.List;

public class CommentModel {

    public int commentId;
    public String comment;
    public long createTime;
    public int topicUserId;
    public int topicId;
    public int userId;
    public String avatar;
    public int sex;
    public String nickname;
    public int channelId;
    public int agreeNum;
    public int isAgree;
    public int replyNum;

    public List<CommentReplyModel> replyList;
}
