/*
 * Integer error codes used across the app: zero means no error, negatives are local network,
 * connection and parsing failures, and positives are auth and user states.
 */
package com.dorravio.sinovery;

/**
 * describe：BX 异常相关
 */
public class VError {

    public static final int ERROR_NO = 0;
    public static final int ERROR_AUTH_FAILED = 1;// 授权失败
    public static final int ERROR_NETWORK = -1;// 没网络
    public static final int ERROR_CONN = -2;// 连接服务失败（get、post、put、delete、download。。。）
    public static final int ERROR_DATA = -3;// 数据解析

    public static final int ERROR_USER_INFO_IMPERFECT = 1014; // 用户信息不完整
    public static final int ERROR_USER_NOT_FOLLOW = 1015; // 用户没有关注任何人


}
