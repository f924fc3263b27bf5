package com.dorravio.sinovery.network;

import com.dorravio.sinovery.widget.VCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 登录服务接口
 */
public class SignAPI extends NetAPI {

    /**
     * Own singleton and Retrofit client, apart from NetAPI.instance.
     */
    private static SignAPI instance;

    protected SignAPI() {
        super();
    }

    /**
     * Created on first call; later calls return the same object.
     */
    public static SignAPI getInstance() {
        if (instance == null) {
            instance = new SignAPI();
        }
        return instance;
    }

    /**
     * 发送手机验证码
     *
     * @param phone    手机号
     * @param nation   国家
     * @param callback
     */
    public void sendSMSCode(String phone, String nation, VCallback callback) {
        // Sends no token, as do checkSMSCode, signUp, signIn and both authToken calls; signOut is
        // the only call here that sends one.
        Call<ResponseBody> call = veryServer.sendSMSCode(lang, phone, nation);
        request(call, callback);
    }

    /**
     * 发送邮箱验证码
     *
     * @param email    邮箱地址
     * @param callback
     */
    public void sendEmailCode(String email, VCallback callback) {
        Call<ResponseBody> call = veryServer.sendEmailCode(lang, email);
        request(call, callback);
    }

    /**
     * 验证手机验证码
     *
     * @param phone    手机号码
     * @param code     验证码
     * @param callback
     */
    public void checkSMSCode(String phone, String code, VCallback callback) {
        Call<ResponseBody> call = veryServer.checkSMSCode(lang, phone, code);
        request(call, callback);
    }

    /**
     * 注册
     *
     * @param phone    手机号
     * @param password 密码
     * @param code     验证码
     * @param callback
     */
    public void signUp(String phone, String password, String code, VCallback callback) {
        Call<ResponseBody> call = veryServer.signUp(lang, phone, password, code);
        request(call, callback);
    }

    /**
     * 登录
     *
     * @param type     登录类型
     * @param account  账号
     * @param password 密码
     * @param nickname 昵称
     * @param avatar   头像
     * @param callback 回调函数
     */
    public void signIn(int type, String account, String password, String nickname, String avatar, VCallback callback) {
        // The token for later calls is not stored here; it reaches requests only through
        // NetAPI.setToken.
        Call<ResponseBody> call = veryServer.signIn(lang, type, account, password, nickname, avatar);
        request(call, callback);
    }

    /**
     * 登出操作
     */
    public void signOut(VCallback callback) {
        // The static token stays set after this call.
        Call<ResponseBody> call = veryServer.signOut(lang, token);
        request(call, callback);
    }

    /**
     * 认证token, 适用验证码登录
     *
     * @param phone
     * @param code
     * @param callback
     */
    public void authTokenByPhone(String phone, String code, VCallback callback) {
        // The phone and email variants differ only in the identifier sent along with lang and
        // code.
        Call<ResponseBody> call = veryServer.authTokenByPhone(lang, phone, code);
        request(call, callback);
    }

    /**
     * 认证token, 适用验证码登录
     *
     * @param email
     * @param code
     * @param callback
     */
    public void authTokenByEmail(String email, String code, VCallback callback) {
        Call<ResponseBody> call = veryServer.authTokenByEmail(lang, email, code);
        request(call, callback);
    }

}
