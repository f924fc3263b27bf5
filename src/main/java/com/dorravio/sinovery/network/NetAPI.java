/*
 * Builds one Retrofit service per instance from VConfig's base URL with 15-second timeouts, and
 * sends every call through request, which enqueues it and passes the outcome to parseResponse or
 * parseFailure. token and lang are static, so setToken and setLang change them for every subclass
 * at once. Their values are read when each Call is built, so they must be set before the call is
 * made. Replies are JSON envelopes with code, msg and data, and code decides between onDone, an
 * auth-failed bus event, or onError.
 */
package com.dorravio.sinovery.network;

import android.content.Context;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VApplication;
import com.dorravio.sinovery.VError;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.utils.VConfig;
import com.dorravio.sinovery.widget.VCallback;
import com.solbetro.develop.library.tools.utils.VMNetUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 网络请求处理
 */
public class NetAPI {

    protected static NetAPI instance;

    /**
     * Shared by all subclasses. It stays null until setToken runs, and calls built before then
     * carry that null.
     */
    protected static String token;
    protected static String lang = "zh_CN";

    /**
     * Field initializers run before the constructor body, so the builder below sees 15.
     */
    protected long timeOut = 15;
    protected Context context;
    protected Retrofit retrofit;
    protected VeryServer veryServer;

    public static final int TYPE_TOPIC = 1;   // 话题
    public static final int TYPE_CHANNEL = 2; // 频道
    public static final int TYPE_USER = 3;    // 用户

    protected NetAPI() {
        context = VApplication.getContext();

        String baseUrl = VConfig.getBaseUrl();

        // 公共处理
        // 设置超时时间
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS).build();

        retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).build();
        veryServer = retrofit.create(VeryServer.class);
    }

    public static void setToken(String userToken) {
        token = userToken;
    }

    public static void setLang(String language) {
        lang = language;
    }

    public static NetAPI getInstance() {
        if (instance == null) {
            instance = new NetAPI();
        }
        return instance;
    }

    /**
     * 获取启动图片
     *
     * @param callback 回调
     */
    public Call getStartupImg(VCallback callback) {
        // Returns the enqueued Call so the caller can keep it, for example to cancel it.
        Call<ResponseBody> call = veryServer.getStartUpImg(lang, token);
        request(call, callback);
        return call;
    }

    /**
     * 上传文件
     *
     * @param paths 图片路径
     */
    public void uploadFiles(ArrayList<String> paths, VCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // Parts are named by index: two paths give "file0" and "file1". Every part is sent as
        // image/png whatever the file holds.
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
            builder.addFormDataPart("file" + i, file.getName(), body);
        }
        builder.setType(MultipartBody.FORM);
        // The upload sends only the multipart body, without lang or token.
        Call<ResponseBody> call = veryServer.uploadFiles(builder.build());
        request(call, callback);
    }

    /**
     * 请求处理
     *
     * @param call     异步请求
     * @param callback 回调
     */
    protected void request(Call<ResponseBody> call, final VCallback callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                parseResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                parseFailure(t, callback);
            }
        });
    }

    /**
     * 解析正常返回数据
     *
     * @param response 返回结果
     * @param callback 回调
     */
    protected void parseResponse(Response<ResponseBody> response, VCallback callback) {
        try {
            if (response.isSuccessful()) {
                // string() reads the whole body once and closes it, so it cannot be read again.
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                // optInt gives 0 when "code" is missing, and that is then compared with the error
                // constants.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");

                // data 可能是对象、数组或字符串，依次尝试
                Object data = jsonObject.optJSONObject("data");
                // For {"data":[1,2]} optJSONObject gives null and optJSONArray gives the array.
                // When data is absent, optString gives an empty string, so data is never null.
                if (data == null) {
                    data = jsonObject.optJSONArray("data");
                }
                if (data == null) {
                    data = jsonObject.optString("data");
                }

                if (callback != null) {
                    // On auth failure no callback method runs; the caller gets only the VBus
                    // event.
                    if (code == VError.ERROR_NO) {
                        // 正常返回处理
                        callback.onDone(data);
                    } else if (code == VError.ERROR_AUTH_FAILED) {
                        // 认证失败，发送事件通知
                        VEvent event = new VEvent();
                        event.isAuthFailed = true;
                        VBus.send(event);
                    } else { // 错误信息处理
                        callback.onError(code, msg);
                    }
                }
            } else {
                // For a non-2xx status the HTTP code and the raw error body text go to onError.
                String errorResult = response.errorBody().string();
                if (callback != null) {
                    callback.onError(response.code(), errorResult);
                }
            }
        } catch (IOException e) {
            // Unreadable bodies and malformed JSON both reach the caller as ERROR_DATA with the
            // same message.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(VError.ERROR_DATA, context.getString(R.string.data_error));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(VError.ERROR_DATA, context.getString(R.string.data_error));
            }
        }
    }

    /**
     * 解析错误结果
     *
     * @param t 错误对象
     * @param callback 回调
     */
    protected void parseFailure(Throwable t, VCallback callback) {
        if (callback != null) {
            // Transport failures map to -1 when a network is present (connection error) and -2
            // when there is none.
            if (VMNetUtil.hasNetwork(context)) {
                callback.onError(-1, context.getString(R.string.conn_error));
            } else {
                callback.onError(-2, context.getString(R.string.network_no));
            }
        }
    }

}
