/*
 * Plain data holder for one channel type, with every field kept as a string.
 */
package com.dorravio.sinovery.main.bean;

public class ChannelTypeModel {

    public String channelNum;
    public String createTime;
    public String creatorId;
    public String status;
    public String truename;
    public String typeId;
    public String typeLogo;
    public String typeName;
}
