/*
 * Writes debug, info and error lines under one fixed tag, formatting the message only when
 * arguments are given.
 */
package com.solbetro.develop.library.tools.utils;

import android.util.Log;

/**
 * 描述：日志工具，消息可带 String.format 参数
 */
public class VMLog {
    private static final String TAG = "VMLog";

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    /**
     * 只有带参数时才格式化，拼接出的消息可能含有 %；空消息记为 "null"
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // Text without arguments goes through untouched, so a stray % cannot make String.format
        // throw.
        return args != null && args.length > 0 ? String.format(msg, args) : msg;
    }
}
