/*
 * Plain data holder for one user in a like list.
 */
package com.dorravio.sinovery.main.bean;

public class LikeModel {

    public String avatar;
    public long createTime;
    public String nickname;
    public int sex;
    public int userId;
}
