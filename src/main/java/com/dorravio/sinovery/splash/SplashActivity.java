/*
 * Runs the launch screen. It restores the saved token into NetAPI and sends a first run to the
 * guide. Otherwise it registers mLink deep-link callbacks and requests the startup ad. Three flags
 * keep the flow to a single exit: isSkip marks that navigation has already happened, so a late ad
 * result or a repeated skip does nothing. isResult marks that the ad request has finished, so
 * toMain cancels the call only while it is still pending. When an ad image exists, a countdown
 * button shows and its timeout goes to main; tapping the image opens the ad URL instead.
 */
package com.dorravio.sinovery.splash;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.magicwindow.MLinkAPI;
import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.mlink.MLinkCallback;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.VApplication;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.solbetro.develop.library.tools.utils.VMLog;
import com.solbetro.develop.library.tools.utils.VMSPUtil;
import com.solbetro.develop.library.tools.widget.VMTimerBtn;

import java.util.Map;

import retrofit2.Call;

/**
 * splash.
 */

public class SplashActivity extends VActivity{

    @BindView(R.id.img_splash_ads)  ImageView     splashADSView;
    @BindView(R.id.btn_skip)        VMTimerBtn    timerBtn;

    /**
     * Read from "isFirstRun" with a default of true, so a fresh install always sees the guide.
     */
    private boolean isFirst = false; // Is the first run.
    /**
     * Set before any navigation (deep link, skip, timeout) so later paths do not open main a
     * second time.
     */
    private boolean isSkip  = false; // Is skip
    /**
     * True once the ad callback has run or toMain has given up on the request.
     */
    private boolean isResult= false; // Is return result

    /**
     * Kept so toMain can cancel the request if the user leaves before it answers.
     */
    private Call splashCall;
    /**
     * Stays null if the request fails, which sends refreshUI straight to main.
     */
    private ADSModel adsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // A missing token reads as the "" default, and any empty value clears the NetAPI token
        // rather than setting an empty one.
        String token = (String) VMSPUtil.get("token", "");
        if(TextUtils.isEmpty(token)) {
            NetAPI.setToken(null);
        }else {
            NetAPI.setToken(token);
        }

        // Applied before setContentView so the layout inflates with this theme.
        setTheme(R.style.AppDark_Transparent);

        isFirst = (boolean)VMSPUtil.get("isFirstRun", true);
        if(isFirst){
            // Guide page
            VNavRouter.goGuide(this);
            onFinish();
        }else{
            // Views are bound only in this branch; on a first run they are never bound or used.
            setContentView(R.layout.activity_splash);
            ButterKnife.bind(activity);
            // Runs before init, so the link callbacks can set isSkip; refreshUI then returns early
            // when the ad result arrives.
            registerMWRouter();
            init();
        }
    }


    private void init(){
        // Package variant: domestic
        VMLog.i("当前运行的是 %s", "国内包");
        // Environment: online
        VMLog.i("当前环境的是 %s", "线上");
        queryADSData();
    }

    /**
     * Register mLink routes: default, channel and topic.
     */
    private void registerMWRouter(){
        MLinkAPI mLinkAPI = MLinkAPIFactory.createAPI(VApplication.getContext());

        // Fallback route for links with no matching key; it just opens main.
        mLinkAPI.registerDefault(new MLinkCallback(){
            @Override
            public void execute(Map<String, String> map, Uri uri, Context context){
                VMLog.d("registerDefault");
                isSkip = true;
                VNavRouter.goMain(activity);
            }
        });

        mLinkAPI.register("channel", new MLinkCallback(){
            @Override
            public void execute(Map<String, String> map, Uri uri, Context context) {
                VMLog.d("registerDefault");
                isSkip = true;
                // A missing or empty channelId falls back to main; otherwise the id is parsed into
                // params.what, for example "12" becomes 12.
                String channelId = map.get("channelId");
                if(TextUtils.isEmpty(channelId)) {
                    VNavRouter.goMain(activity);
                }else{
                    VParams params = new VParams();
                    params.what = Integer.parseInt(channelId);
                    VNavRouter.goChannelDetails(activity, params);
                }
            }
        });

        mLinkAPI.register("topic", new MLinkCallback(){
            @Override
            public void execute(Map<String, String> map, Uri uri, Context context) {
                VMLog.d("registerDefault");
                isSkip = true;
                // Same rule as the channel route: no topicId goes to main, and "7" would open
                // topic details with what = 7.
                String topicId = map.get("topicId");
                if(TextUtils.isEmpty(topicId)) {
                    VNavRouter.goMain(activity);
                }else{
                    VParams params = new VParams();
                    params.what = Integer.parseInt(topicId);
                    VNavRouter.goTopicDetails(activity, params);
                }
            }
        });

        // Only a launch that carries a data URI is routed here; main is started first, then the
        // URI is dispatched to the callbacks registered above.
        if(getIntent().getData() != null){
            VNavRouter.goMain(activity);
            mLinkAPI.router(activity, getIntent().getData());
            onFinish();
        }
    }

    /**
     * query advertisement data.
     */
    private void queryADSData(){
        splashCall = NetAPI.getInstance().getStartupImg(new VCallback(){
            @Override
            public void onDone(Object data){
                // The flag is set on the callback's thread, but refreshUI is posted to the UI
                // thread because it touches views.
                isResult = true;
                adsModel = VGson.parseADSModel(data.toString());
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        refreshUI();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String info){
                // A failed request leaves adsModel null, so refreshUI falls through to toMain.
                isResult = true;
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        refreshUI();
                    }
                });
            }
        });
    }

    /**
     * refresh UI
     */
    private void refreshUI(){
        // Navigation already happened (deep link or skip), so the ad is not shown.
        if(isSkip){
            return;
        }

        // No model or an empty image URL means there is nothing to show, so go to main
        // immediately.
        if(adsModel == null || TextUtils.isEmpty(adsModel.appStartupImg)){
            toMain();
        }else{
            // Avoids starting the timer or loading the image into a screen that is already
            // closing.
            if(activity.isFinishing()){
                return;
            }

            timerBtn.setVisibility(View.VISIBLE);
            timerBtn.startTimer();
            // When the countdown ends it takes the same exit as the skip button.
            timerBtn.setTimerListener(new VMTimerBtn.TimerListener(){
                @Override
                public void onTimeOut(){
                    toMain();
                }
            });
            VImageLoader.loadADS(activity, adsModel.appStartupImg, splashADSView);
        }
    }

    private void toMain(){
        // Only cancels while no result has arrived, for example when skip is tapped during the
        // request; marking isResult makes a second call skip the cancel.
        if(!isResult){
            isResult = true;
            splashCall.cancel();
        }
        // Guarantees main is opened at most once, even if timeout and skip both fire.
        if(!isSkip){
            isSkip = true;
            VNavRouter.goMain(activity);
        }
    }

    /**
     * open advertisement link.
     */
    private void openADSUrl(){
        // Taps are ignored when no ad was parsed.
        if(adsModel != null){
            // Clearing the listener stops the countdown from also opening main after the web view
            // starts.
            timerBtn.setTimerListener(null);
            VParams params = new VParams();
            params.what = 0;
            params.arg0 = adsModel.appStartupUrl;
            VNavRouter.goWebView(activity, params);
            onFinish();
        }
    }


    @OnClick({R.id.img_splash_ads, R.id.btn_skip})
    void onClick(View view){
        // One handler serves both bound views; the ad image opens the link and the skip button
        // leaves for main.
        switch(view.getId()){
            case R.id.img_splash_ads:
                openADSUrl();
                break;
            case R.id.btn_skip:
                toMain();
                break;
            default:
                break;
        }
    }
}
