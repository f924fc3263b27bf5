package com.solbetro.develop.library.tools;

import android.content.Context;

/**
 * 描述：工具库入口，保存应用 Context，供不传 Context 的工具方法使用
 */
public class VMTools {
    private static Context context;

    /**
     * 初始化工具库，在 Application.onCreate 中调用
     *
     * @param context 上下文，保存的是其 ApplicationContext
     */
    public static void init(Context context) {
        VMTools.context = context.getApplicationContext();
    }

    /**
     * 获取应用 Context
     */
    public static Context getContext() {
        return context;
    }
}
