package com.dorravio.sinovery.network;

import android.support.annotation.Nullable;

import com.dorravio.sinovery.widget.VCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 用户服务接口
 */
public class UserAPI extends NetAPI {

    /**
     * Own singleton and Retrofit client, apart from NetAPI.instance.
     */
    private static UserAPI instance;

    protected UserAPI() {
        super();
    }

    /**
     * Created on first call; later calls return the same object.
     */
    public static UserAPI getInstance() {
        if (instance == null) {
            instance = new UserAPI();
        }
        return instance;
    }

    /**
     * 获取用户个人资料
     *
     * @param type     类型
     * @param userId   用户Id
     * @param callback 回调
     */
    public void getUserInfo(String type, String userId, VCallback callback) {
        // type and userId are both strings, passed through unchanged with lang and token.
        Call<ResponseBody> call = veryServer.getUserInfo(lang, token, type, userId);
        request(call, callback);
    }

    /**
     * 校检昵称是否重复
     *
     * @param nickname 昵称
     */
    public void checkNickname(String nickname, VCallback callback) {
        Call<ResponseBody> call = veryServer.checkNickname(lang, token, nickname);
        request(call, callback);
    }

    /**
     * 更新相关个人资料
     *
     * @param callback 回调
     */
    public void updateUserInfo(String nickname, String avatar, @Nullable Integer sex, String address,
                               String introduction, String profession, String email,
                               String phone, String password, VCallback callback) {
        // One call for every field, including password, email and phone; a null one is not
        // sent, so the server keeps its value.
        Call<ResponseBody> call = veryServer.updateUserInfo(lang, token, nickname, avatar, sex,
                address, introduction, profession, email, phone, password);
        request(call, callback);
    }

    /**
     * 更新密码
     *
     * @param password 密码
     * @param callback 回调
     */
    public void changePassword(String password, VCallback callback) {
        // Sends only the new password with the token; checking the current one is the separate
        // checkPassword call.
        Call<ResponseBody> call = veryServer.changePassword(lang, token, password);
        request(call, callback);
    }

    /**
     * 校检密码是否正确
     *
     * @param password
     * @param callback
     */
    public void checkPassword(String password, VCallback callback) {
        Call<ResponseBody> call = veryServer.checkPassword(lang, token, password);
        request(call, callback);
    }

    /**
     * 修改手机号码
     *
     * @param phone    手机号码
     * @param code     验证码
     * @param callback 回调
     */
    public void changePhone(String phone, String code, VCallback callback) {
        // The new phone number and its code are sent in one call with the token.
        Call<ResponseBody> call = veryServer.changePhone(lang, token, phone, code);
        request(call, callback);
    }

    /**
     * 修改邮箱
     *
     * @param email    邮箱地址
     * @param code     验证码
     * @param callback 回调
     */
    public void changeEmail(String email, String code, VCallback callback) {
        // The new email and its code are sent in one call with the token.
        Call<ResponseBody> call = veryServer.changeEmail(lang, token, email, code);
        request(call, callback);
    }

    /**
     * 分页获取追踪, 关注, 被关注的人
     *
     * @param type     查询的类型
     * @param page     页码
     * @param size     每页数量
     * @param callback 回调
     */
    public void queryFollowData(int type, int page, int size, VCallback callback) {
        // type is an int passed unchanged; page and size are forwarded as given.
        Call<ResponseBody> call = veryServer.queryFollowData(lang, token, type, page, size);
        request(call, callback);
    }

    /**
     * 用户关注
     *
     * @param userId   用户Id
     * @param callback 回调
     */
    public void followUser(int userId, VCallback callback) {
        // userId is an int here but a String in getUserInfo.
        Call<ResponseBody> call = veryServer.followUser(lang, token, userId);
        request(call, callback);
    }

    /**
     * 用户取关
     *
     * @param userId   用户Id
     * @param callback 回调
     */
    public void unfollowUser(int userId, VCallback callback) {
        Call<ResponseBody> call = veryServer.unfollowUser(lang, token, userId);
        request(call, callback);
    }

}
