/*
 * Path helpers for public and app storage, plus recursive size, size formatting and deletion on
 * java.io.File. Directory getters append File.separator so callers can concatenate a file name.
 * Size and delete recurse through listFiles, which returns null for plain files and missing paths.
 */
package com.solbetro.develop.library.tools.utils;

import android.content.Context;
import android.os.Environment;

import com.solbetro.develop.library.tools.VMTools;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 描述：文件工具，返回的目录路径都以分隔符结尾
 */
public class VMFileUtil {

    /**
     * 外部存储是否可用
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 相册 DCIM 目录，不存在时创建
     */
    @SuppressWarnings("deprecation")
    public static String getDCIM() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 外部存储上的应用缓存目录，外部存储不可用时用内部缓存目录
     */
    public static String getCacheFromSDCard() {
        Context context = VMTools.getContext();
        // getExternalCacheDir returns null when external storage is unavailable, hence the
        // internal fallback.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 文件或目录的大小（字节，包括子目录），不存在时为 0
     */
    public static long getFolderSize(File file) {
        File[] files = file.listFiles();
        // A null listing ends the recursion: a file reports its length and a missing path reports
        // 0.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * 格式化大小，保留两位小数，1MB 以下用 KB，如 0.00KB、1.50MB、2.00GB
     */
    public static String formatSize(long size) {
        // Each step divides by 1024. E.g. 1572864 bytes is 1536 KB, which is not below 1024, so
        // the result is 1.50MB; 0 bytes gives 0.00KB.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }

    /**
     * 删除目录下的所有文件
     *
     * @param path           目录路径
     * @param deleteThisPath 是否同时删除目录本身
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                // Children are always removed, subdirectories included, whatever deleteThisPath
                // says.
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        // A plain file at path is deleted even when deleteThisPath is false; a directory is
        // emptied but kept unless asked.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * 删除列表中的文件
     */
    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
