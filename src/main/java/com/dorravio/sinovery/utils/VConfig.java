package com.dorravio.sinovery.utils;

/**
 * General configuration manager.
 */

public class VConfig{

    /**
     *  Request interface root path
     */
    public static String getBaseUrl(){
        return getUploadUrl() + "/VERY/";
    }

    /**
     *  Picture upload root path: the server root, set by the sinovery.server system property
     */
    public static String getUploadUrl(){
        return System.getProperty("sinovery.server", "http://api.studio.example");
    }

    /**
     *  Topic share url
     */
    public static String getShareTopicUrl(int topicId){
        String shareBaseUrl = "http://web.studio.example";
        String shareType = "SINOVERY";
        return shareBaseUrl + "/app/topic.html?type=" + shareType + "&id=" + topicId;
    }

    /**
     *  Club share url
     */
    public static String getShareChannelUrl(int channelId){
        String shareBaseUrl = "http://web.studio.example";
        String shareType = "SINOVERY";
        return shareBaseUrl + "/app/channel.html?type=" + shareType + "&id=" + channelId;
    }

    /**
     *  Share icon
     */
    public static String getShareIcon(){
        return "http://web.studio.example/download/icon_sinovery_256.png";
    }
}
