/*
 * Holds one user's account and profile as public fields, including login data such as token and
 * password, follow and fan counts, and activity timestamps; here the timestamps are numbers, while
 * ChannelModel and TopicModel keep theirs as strings.
 */
package com.dorravio.sinovery.main.bean;

public class UserModel {

    public int userId;
    public String nickname;
    public String avatar;
    public int sex;
    public String phone;
    public String openid;
    public int openidType;
    public int type;
    public float popularValue;
    public String token;
    public String password;
    public long createTime;
    public long lastLoginTime;
    public int status;
    public int followCount;
    public int fansCount;
    public int isFllow;
    public long lastCommentTime;
    public long lastFollowTime;
    public String email;
    public int commentCount;
    public int topicRefuseNum;
    public String introduction;
    public int topicCount;
    public String profession;
    public String address;
}
