package com.dorravio.sinovery.utils;

/**
 * General configuration manager.
 */

public class VConfig{

    /**
     *  Request interface root path
     */
    public static String getBaseUrl(){
        return "http://api.studio.example/VERY/";
    }

    /**
     *  Picture upload root path
     */
    public static String getUploadUrl(){
        return "http://api.studio.example";
    }

    /**
     *  Topic share url
     */
    public static String getShareTopicUrl(int topicId){
        String shareBaseUrl = "http://web.studio.example";
        String shareType = "SINOVERY";
        String url = shareBaseUrl + "/app/topic.html?type=" + shareType + "&id=" + topicId;
        return url;
    }

    /**
     *  Club share url
     */
    public static String getShareChannelUrl(int channelId){
        String shareBaseUrl = "http://web.studio.example";
        String shareType = "SINOVERY";
        String url = shareBaseUrl + "/app/channel.html?type=" + shareType + "&id=" + channelId;
        return url;
    }

    /**
     *  Share icon
     */
    public static String getShareIcon(){
        return "http://web.studio.example/download/icon_sinovery_256.png";
    }
}
