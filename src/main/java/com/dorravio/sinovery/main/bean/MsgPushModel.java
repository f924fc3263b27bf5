/*
 * Plain data holder for one pushed message, with its read flag.
 */
package com.dorravio.sinovery.main.bean;

public class MsgPushModel {

    public String content;
    public long createTime;
    public String images;
    public int isRead;
    public String pushMsgId;
    public String text;
    public String title;
}
