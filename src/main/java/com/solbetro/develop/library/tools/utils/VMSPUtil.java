/*
 * Stores and reads typed values in one private SharedPreferences file, choosing the typed getter
 * or putter from the runtime class of the value. Integer, Boolean, Long and Float keep their
 * types; any other value is stored and read as its toString text.
 */
package com.solbetro.develop.library.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solbetro.develop.library.tools.VMTools;

/**
 * 描述：SharedPreferences 存储工具，按值的类型存取
 */
public class VMSPUtil {
    private static final String SP_NAME = "vm_shared_preferences";

    /**
     * Fetched on each call by the same name and mode, so all methods share one store.
     */
    private static SharedPreferences getSP() {
        return VMTools.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取数据，按默认值的类型读取，没有时返回默认值
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSP();
        // The default's class decides the getter, so a key stored as another type makes
        // SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // E.g. a Double default of 1.5 reads the key as a string with "1.5" as the fallback; the
        // caller casts the returned Object.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * 保存数据，按值的类型保存；值为 null 时移除该键
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSP().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        editor.apply();
    }

    /**
     * 移除数据
     */
    public static void remove(String key) {
        getSP().edit().remove(key).apply();
    }
}
