package com.dorravio.sinovery.network;

import com.dorravio.sinovery.widget.VCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 首页服务接口
 */
public class HomeAPI extends NetAPI {

    /**
     * Own singleton, separate from NetAPI.instance and the other API classes; each one builds its
     * own OkHttpClient.
     */
    private static HomeAPI instance;

    protected HomeAPI() {
        super();
    }

    /**
     * Created lazily on the first call; the same object is returned afterwards.
     */
    public static HomeAPI getInstance() {
        if (instance == null) {
            instance = new HomeAPI();
        }
        return instance;
    }

    /**
     * 获取频道类型
     *
     * @param callback
     */
    public void queryChannelType(VCallback callback) {
        Call<ResponseBody> call = veryServer.queryChannelType(lang, token);
        request(call, callback);
    }

    /**
     * 查询首页数据
     *
     * @param page     页码
     * @param size     数量
     * @param ids      ID集合
     * @param callback
     */
    public void queryHomeTopics(int page, int size, String ids, VCallback callback) {
        // ids is one string passed through as is, so joining several IDs is left to the caller.
        Call<ResponseBody> call = veryServer.queryHomeTopics(lang, token, page, size, ids);
        request(call, callback);
    }

    /**
     * 查询关注话题数据
     *
     * @param page     页码
     * @param size     数量
     * @param callback
     */
    public void queryFollowTopics(int page, int size, VCallback callback) {
        Call<ResponseBody> call = veryServer.queryFollowTopics(lang, token, page, size);
        request(call, callback);
    }

    /**
     * 查询热点数据
     *
     * @param callback
     */
    public void queryHotData(VCallback callback) {
        Call<ResponseBody> call = veryServer.queryHotData(lang, token);
        request(call, callback);
    }

    /**
     * 分页加载热门用户数据
     *
     * @param page     页码
     * @param size     数量
     * @param callback
     */
    public void queryHotUsers(int page, int size, VCallback callback) {
        Call<ResponseBody> call = veryServer.queryHotUsers(lang, token, page, size);
        request(call, callback);
    }

    /**
     * 分页加载热门频道数据
     *
     * @param page     页码
     * @param size     数量
     * @param callback
     */
    public void queryHotChannels(int page, int size, VCallback callback) {
        Call<ResponseBody> call = veryServer.queryHotChannels(lang, token, page, size);
        request(call, callback);
    }

}
