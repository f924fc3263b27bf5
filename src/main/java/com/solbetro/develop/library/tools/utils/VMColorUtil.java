/*
 * Picks one of eleven fixed medium-dark hex colours at random, each equally likely, from a Random
 * shared by all calls.
 */
package com.solbetro.develop.library.tools.utils;

import java.util.Random;

/**
 * 描述：颜色工具
 */
public class VMColorUtil {
    // 适合白色文字的中深色
    private static final String[] COLORS = {
            "#E53935", "#D81B60", "#8E24AA", "#5E35B1", "#3949AB", "#1E88E5",
            "#00897B", "#43A047", "#F4511E", "#6D4C41", "#546E7A"
    };
    private static final Random RANDOM = new Random();

    /**
     * 随机颜色，格式 #RRGGBB
     */
    public static String getRandomColor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }
}
