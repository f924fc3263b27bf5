/*
 * Exposes the message endpoints (page summary, paged push and system messages, push detail and two
 * deletes) by building each call on the inherited Retrofit service and passing it to the inherited
 * request, so results reach the VCallback asynchronously. Every method sends NetAPI's static lang
 * and token, so setToken must have run for calls that need a signed-in user.
 */
package com.dorravio.sinovery.network;

import com.dorravio.sinovery.widget.VCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 消息服务接口
 */
public class MsgAPI extends NetAPI {

    /**
     * Own static field that hides NetAPI.instance, so MsgAPI.getInstance returns a MsgAPI rather
     * than the base class.
     */
    private static MsgAPI instance;

    protected MsgAPI() {
        super();
    }

    /**
     * The first call builds the object, and with it a separate OkHttpClient and Retrofit service,
     * through the NetAPI constructor.
     */
    public static MsgAPI getInstance() {
        if (instance == null) {
            instance = new MsgAPI();
        }
        return instance;
    }

    /**
     * 获取消息页面信息
     *
     * @param callback
     */
    public void queryMessageSimple(VCallback callback) {
        Call<ResponseBody> call = veryServer.queryMessageSimple(lang, token);
        request(call, callback);
    }

    /**
     * 分页查询推送消息
     *
     * @param page     页码
     * @param size     每页数量
     * @param callback
     */
    public void queryPushMsgs(int page, int size, VCallback callback) {
        Call<ResponseBody> call = veryServer.queryPushMsgs(lang, token, page, size);
        request(call, callback);
    }

    /**
     * 查询消息详情
     *
     * @param pushMsgId 推送消息ID
     * @param callback
     */
    public void queryPushMsgDetails(String pushMsgId, VCallback callback) {
        Call<ResponseBody> call = veryServer.queryPushMsgDetails(lang, token, pushMsgId);
        request(call, callback);
    }

    /**
     * 分页查询系统消息
     *
     * @param page     页码
     * @param size     每页数量
     * @param callback
     */
    public void querySysMsgs(int page, int size, VCallback callback) {
        Call<ResponseBody> call = veryServer.querySysMsgs(lang, token, page, size);
        request(call, callback);
    }

    /**
     * pushMsgId and type go to the server unchanged; parsing follows the same code/msg/data rules
     * as every other request.
     */
    public void deletePushMsg(String pushMsgId, String type, VCallback callback){
        Call<ResponseBody> call = veryServer.deletePushMsg(lang, token, pushMsgId, type);
        request(call, callback);
    }

    public void deleteSysMsg(String messageId, String type, VCallback callback){
        Call<ResponseBody> call = veryServer.deleteSysMsg(lang, token, messageId, type);
        request(call, callback);
    }
}
