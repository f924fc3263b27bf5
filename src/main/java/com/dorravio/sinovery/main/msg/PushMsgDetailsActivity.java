/*
 * Shows one push message. The id from the previous screen is sent to MsgAPI, and the reply is
 * parsed into msgPushModel and posted on VBus as a VMsgEvent. onEventBus then sets the title and
 * renders the content in a WebView inside the webStr template. The template's script widens every
 * image, passes all image sources back through the "control" bridge into imagePaths, and turns an
 * image tap into an "image-preview:" navigation. shouldOverrideUrlLoading catches that navigation
 * and opens the image viewer at the tapped image; it sends any other link to the in-app web page.
 */
package com.dorravio.sinovery.main.msg;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.bean.MsgPushModel;
import com.dorravio.sinovery.network.MsgAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推送消息详情页面
 */
public class PushMsgDetailsActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarView;

    @BindView(R.id.web_view)
    WebView webView;

    // 消息 id
    private String pushMsgId;
    // Webview 内容
    private String webStr = "<html><head><meta name='content-type' content='text/html; charset=utf-8'><meta http-equlv='Content-Type' content='text/html;charset=utf-8'><style type='text/css'>     body {word-wrap:break-word !important;width=100%% !important; padding: 8px;}</style></head><body>%1$s<script type='text/javascript'>function autoImg(){     var imgArr = document.getElementsByTagName('img');     var length = imgArr.length;     var img;     var pics = '';     for(var i=0; i < length; i++){         img = imgArr[i];         img.style.width = '100%%';         img.style.height = 'auto';         pics = pics + img.src + (i < length - 1 ? ',' : '');         img.onclick = function(){             window.location.href='image-preview:' + this.src;         }     }     control.parseImages(pics)}window.onload = function(){     autoImg();}</script></body></html>";
    // 推送信息
    private MsgPushModel msgPushModel;
    // 图片链接列表
    private List<String> imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg_details);
        // Views are bound before init, so titleBarView and webView are set by the time onEventBus
        // runs after queryData.
        ButterKnife.bind(activity);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 获取上个页面传过来的参数
        VParams params = VNavRouter.getParcelableExtra(activity);
        // arg0 carries the message id; it is read once here and used only by queryData.
        pushMsgId = params.arg0;
        // 请求网络数据
        queryData();
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        titleBarView.setText(msgPushModel.title);
        // Called only after msgPushModel has been filled, because the content is formatted into
        // the page here.
        loadWebView();
    }

    /**
     * 加载 WebView 数据
     */
    private void loadWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, or the template's script never runs: imagePaths stays unset and
        // image taps never become image-preview links.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Exposes VJSAndJava to page script as the global "control", which the template calls as
        // control.parseImages.
        webView.addJavascriptInterface(new VJSAndJava(), "control");
        // 设置点击 Web 事件，如果点击的是图片就进入图片浏览，其他的活动就进入 Web 页面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The text before the first colon is the scheme: the template's onclick yields
                // "image-preview:" plus the image src, and an ordinary link yields its own scheme
                // and takes the else branch.
                if (url.substring(0, url.indexOf(":")).equals("image-preview")) {
                    // The path is everything after the first colon, so colons inside the src are
                    // kept; indexOf finds its slot in the comma-split list, or -1 if it is absent.
                    String path = url.substring(url.indexOf(":") + 1);
                    int position = imagePaths.indexOf(path);
                    // 展示多张图片
                    toDisplayImages(position);
                } else {
                    // 进入 Web 页面
                    VParams params = new VParams();
                    params.what = 1;
                    params.arg0 = url;
                    VNavRouter.goWebView(activity, params);
                }
                // 拦截自己处理
                return true;
            }
        });
        // %1$s receives the message content and each %% in the template becomes a single %, so the
        // styles come out as 100%.
        String webContent = String.format(webStr, msgPushModel.content);
        webView.loadDataWithBaseURL(null, webContent, "text/html", "UTF-8", null);
    }

    /**
     * JS 和 Java 交互
     */
    public class VJSAndJava {
        /**
         * 处理图片
         */
        @JavascriptInterface
        public void parseImages(String images) {
            // Sources arrive in img tag order, so "a.png,b.png" becomes [a.png, b.png], the same
            // order the tapped image's position is looked up in.
            imagePaths = Arrays.asList(images.split(","));
        }
    }

    /**
     * 跳转到图片展示
     *
     * @param position 图片位置
     */
    private void toDisplayImages(int position) {
        VParams params = new VParams();
        // The whole list is passed with the tapped index, so the viewer opens on that image among
        // all of them.
        params.what = position;
        params.strList = imagePaths;
        VNavRouter.goDisplayImages(activity, params);
    }

    /**
     * 请求网络数据
     */
    private void queryData() {
        // The dialog stays up until onEventBus, which runs for both the success event and the
        // error event.
        showProgressDialog();
        MsgAPI.getInstance().queryPushMsgDetails(pushMsgId, new VCallback() {
            @Override
            public void onDone(Object object) {
                msgPushModel = VGson.parseMsgPush(object.toString());
                // Parsing runs in the callback, but the page is only drawn once this event is
                // delivered on the main thread.
                VBus.send(new VMsgEvent(true));
            }

            @Override
            public void onError(int code, String desc) {
                VBus.send(new VMsgEvent(desc));
            }
        });
    }

    /**
     * 处理 EventBus 事处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VMsgEvent event) {
        // Runs first because both success and error events end the pending request.
        dismissDialog();
        // 刷新界面
        if (event.isRefresh) {
            // isRefresh is true only for the event sent from onDone, so an error leaves the page
            // empty.
            refreshUI();
        }
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @OnClick(R.id.btn_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
        }
    }
}
