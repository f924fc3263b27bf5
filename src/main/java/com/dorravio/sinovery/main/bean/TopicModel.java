/*
 * Holds one topic as public fields: its title, content and images, its author's profile fields,
 * its counters and the channel it belongs to. ChannelDetailsActivity keeps a list of these,
 * opening topic details by topicId and user details by userId when an item is tapped.
 */
package com.dorravio.sinovery.main.bean;

public class TopicModel {

    public String title;
    public String avatar;
    public String checkTime;
    public String checkUser;
    public int commentNum;
    public int agreeNum;
    public int isAgree;
    public String content;
    public int contentType;
    public long createTime;
    public int topicId;
    public String images;
    public int sex;
    public String lastCommentTime;
    public String lastFollowTime;
    public String text;
    public int userId;
    public int fansCount;
    public String nickname;
    public String popularValue;
    public String shareCount;
    public String status;
    public String topicRefuseNum;
    public String userType;
    public int isFllow;
    public String truename;
    public int channelId;
    public String channelName;
}
