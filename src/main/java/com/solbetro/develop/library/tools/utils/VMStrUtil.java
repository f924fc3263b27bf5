/*
 * Joins the list with TextUtils.join, putting the separator only between items; e.g. [a, b] with
 * "," gives "a,b".
 */
package com.solbetro.develop.library.tools.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * 描述：字符串工具
 */
public class VMStrUtil {

    /**
     * 用分隔符连接集合，末尾不带分隔符，空集合返回 ""
     */
    public static String list2Str(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }
}
