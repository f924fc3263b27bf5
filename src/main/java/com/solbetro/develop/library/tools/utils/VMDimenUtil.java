/*
 * Looks up a dimension resource through the library context and returns it as whole pixels for
 * this screen.
 */
package com.solbetro.develop.library.tools.utils;

import com.solbetro.develop.library.tools.VMTools;

/**
 * 描述：尺寸工具
 */
public class VMDimenUtil {

    /**
     * 获取尺寸资源的像素值
     */
    public static int getDimenPixel(int dimenResId) {
        return VMTools.getContext().getResources().getDimensionPixelSize(dimenResId);
    }
}
