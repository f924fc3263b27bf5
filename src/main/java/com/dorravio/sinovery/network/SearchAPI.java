package com.dorravio.sinovery.network;

import com.dorravio.sinovery.widget.VCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 搜索服务接口
 */
public class SearchAPI extends NetAPI {

    /**
     * Own singleton and Retrofit client, apart from NetAPI.instance.
     */
    private static SearchAPI instance;

    protected SearchAPI() {
        super();
    }

    public static SearchAPI getInstance() {
        if (instance == null) {
            instance = new SearchAPI();
        }
        return instance;
    }

    /**
     * 搜索
     *
     * @param page     页码
     * @param size     每页的数量
     * @param word     查询的关键词(文字)
     * @param type     查询类型 1: 帖子;2: 频道;  3:用户;
     * @param callback 回调
     */
    public void search(int page, int size, String word, int type, VCallback callback) {
        // type uses the same values as NetAPI.TYPE_TOPIC, TYPE_CHANNEL and TYPE_USER.
        Call<ResponseBody> call = veryServer.search(lang, token, page, size, word, type);
        request(call, callback);
    }

    /**
     * 加载搜索默认数据
     *
     * @param callback
     */
    public void searchHotData(VCallback callback) {
        // Takes no query input; only lang and token are sent.
        Call<ResponseBody> call = veryServer.searchHotData(lang, token);
        request(call, callback);
    }

}
