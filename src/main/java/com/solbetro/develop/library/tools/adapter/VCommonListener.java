package com.solbetro.develop.library.tools.adapter;

/**
 * 描述：通用列表项事件回调
 */
public interface VCommonListener {
    /**
     * 列表项事件
     *
     * @param action 事件类型，由调用方定义
     * @param object 事件关联对象
     */
    void onItemAction(int action, Object object);
}
