package com.dorravio.sinovery.network;

import com.dorravio.sinovery.widget.VCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 频道服务接口
 */
public class ChannelAPI extends NetAPI {

    /**
     * Hides NetAPI.instance, so this class keeps its own singleton and its own Retrofit client.
     */
    private static ChannelAPI instance;

    protected ChannelAPI() {
        super();
    }

    /**
     * Built on first call and then reused; lang and token are read from the NetAPI statics at each
     * request, so a later setToken still applies here.
     */
    public static ChannelAPI getInstance() {
        if (instance == null) {
            instance = new ChannelAPI();
        }
        return instance;
    }

    /**
     * 查询频道数据
     *
     * @param page      页码
     * @param size      数量
     * @param typeId    类型ID
     * @param queryType 查询类型
     * @param keyword   关键词
     * @param callback
     */
    public void queryChannels(int page, int size, String typeId, String queryType, String keyword, VCallback callback) {
        Call<ResponseBody> call = veryServer.queryChannels(lang, token, page, size, typeId, queryType, keyword);
        request(call, callback);
    }

    /**
     * 加载频道详情数据
     *
     * @param channelId 频道ID
     */
    public void queryChannelDetail(int channelId, VCallback callback){
        Call<ResponseBody> call = veryServer.queryChannelDetail(lang, token, channelId);
        request(call, callback);
    }

    /**
     * 频道关注
     *
     * @param channelId 频道ID
     */
    public void followChannel(int channelId, VCallback callback){
        // An answer code of 1 raises the auth-failed event instead of calling back.
        Call<ResponseBody> call = veryServer.followChannel(lang, token, channelId);
        request(call, callback);
    }

    /**
     * 频道取关
     *
     * @param channelId 频道ID
     */
    public void unfollowChannel(int channelId, VCallback callback){
        Call<ResponseBody> call = veryServer.unfollowChannel(lang, token, channelId);
        request(call, callback);
    }

}
