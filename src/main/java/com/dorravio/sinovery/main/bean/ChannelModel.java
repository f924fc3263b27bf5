/*
 * Holds one channel's details as public fields with no logic of its own; ChannelDetailsActivity
 * fills one from the channel detail reply through VGson.parseChannel and hands it to the header
 * view for display.
 */
package com.dorravio.sinovery.main.bean;

public class ChannelModel {

    public int channelId;
    public String channelImg;
    public String channelLogo;
    public String channelName;
    public String commentCount;
    public String createTime;
    public String creatorId;
    public String creatorType;
    public String describe;
    public int fansCount;
    public int isFllow;
    public String lastCommentTime;
    public String lastFollowTime;
    public String nickname;
    public String popularValue;
    public String status;
    public int topicCount;
    public String truename;
    public String typeId;
    public String typeName;
    public String userType;
}
