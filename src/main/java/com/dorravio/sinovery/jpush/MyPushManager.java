/*
 * Singleton wrapper around JPushInterface that starts, stops and resumes push and sets tags and
 * alias. initPush must run first, because stopPush and resumePush use the context it stores.
 * setTags and setAlias skip the request when the isSetTags or isSetAlias preference is true. Those
 * flags are written by MyJPushMessageReceiver on success, and removeAlias clears the alias flag.
 */
package com.dorravio.sinovery.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.dorravio.sinovery.VApplication;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * describe：自定义极光推送管理类
 */
public class MyPushManager {

    /**
     * Passed as the JPush sequence number so MyJPushMessageReceiver can tell set results (0) from
     * removals (1).
     */
    public static final int PUSH_REQ_SET = 0;
    public static final int PUSH_REQ_REMOVE = 1;
    private static MyPushManager instance;
    private Context mContext; // 保存环境变量

    private MyPushManager() {
    }

    /**
     * Lazily creates the single instance on first call, with no locking.
     */
    public static MyPushManager getInstance() {
        if (instance == null) {
            instance = new MyPushManager();
        }
        return instance;
    }

    public void initPush(Context context) {
        mContext = context;
        // 初始化推送服务
        JPushInterface.setDebugMode(false); // 关闭日志
        JPushInterface.init(mContext); // 初始化 JPush
    }

    /**
     * 停止推送
     */
    public void stopPush() {
        removeAlias();
        JPushInterface.stopPush(mContext);
    }

    /**
     * 恢复推送
     */
    public void resumePush() {
        JPushInterface.resumePush(mContext);
    }

    /**
     * 设置推送标签
     */
    public void setTags() {
        // Default tags are "all" and "Android"; the flag is checked here and again inside
        // setTags(Set).
        boolean isSetTags = (boolean) VMSPUtil.get("isSetTags", false);
        if (!isSetTags) {// 标签设置过则不设置
            Set<String> tags = new HashSet<>();
            tags.add("all");
            tags.add("Android");
            setTags(tags);
        }
    }

    /**
     * 设置推送标签
     */
    public void setTags(Set<String> tags) {
        boolean isSetTags = (boolean) VMSPUtil.get("isSetTags", false);
        if (!isSetTags) {
            JPushInterface.setTags(VApplication.getContext(), PUSH_REQ_SET, tags);
        }
    }

    /**
     * 设置推送别名
     */
    public void setAlias(String alias) {
        boolean isSetAlias = (boolean) VMSPUtil.get("isSetAlias", false);
        if (!isSetAlias) {
            JPushInterface.setAlias(VApplication.getContext(), PUSH_REQ_SET, alias);
        }
    }

    /**
     * 删除推送别名
     */
    public void removeAlias() {
        // Clearing the flag first lets a later setAlias send a request even before the delete
        // result arrives.
        VMSPUtil.remove("isSetAlias");
        JPushInterface.deleteAlias(VApplication.getContext(), PUSH_REQ_REMOVE);
    }

}
