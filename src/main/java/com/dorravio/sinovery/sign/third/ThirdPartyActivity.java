/*
 * Signs a user in through one of six third-party platforms via ShareSDK, then through the app's
 * own sign-in API. A tap calls thirdSSO, whose platform listener posts a sticky VThirdEvent.
 * onEventBus receives it on the main thread, and a successful authorization goes to
 * onThirdSuccess, which maps the platform to a numeric type and calls signIn. signIn posts a
 * second VThirdEvent carrying the user or an error text, and onEventBus handles it by storing the
 * session and opening the main page. Every event is shown as a toast and then removed from the
 * sticky store.
 */
package com.dorravio.sinovery.sign.third;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.pinterest.Pinterest;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.jpush.MyPushManager;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.SignAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Third party account sign in a page
 */

public class ThirdPartyActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party);
        // Binding must follow setContentView so the views exist when init sets the title.
        ButterKnife.bind(activity);
        // Pretreatment
        init();
    }

    private void init() {
        titleBarText.setText(R.string.third_party_account_sign_in);
    }

    /**
     * Third-party login
     */
    private void signIn(final int type, String openID, String nickName, String headImage) {
        // The dialog stays up until onEventBus receives the result event and dismisses it.
        showProgressDialog();
        SignAPI.getInstance().signIn(type, openID, null, nickName, headImage, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Resolve the returned information
                final UserModel user = VGson.parseUser(object.toString());
                // The platform type is kept on the user so that onEventBus can store it as
                // signType.
                user.openidType = type;

                // Sent without the sticky flag, unlike the authorization events from thirdSSO, so
                // it reaches only subscribers registered at that moment.
                VBus.send(new VThirdEvent(user));
            }

            @Override
            public void onError(int code, String desc) {
                // An error event carries only the server description; both flags stay false, so
                // onEventBus only shows it as a toast.
                VBus.send(new VThirdEvent(desc));
            }
        });
    }

    /**
     * Third login succeeded
     */
    private void onThirdSuccess(Platform platform) {
        // Convert data
        ThirdModel model = VGson.parseThirdModel(platform.getDb().exportData());
        // Each platform maps to a fixed type code: Facebook 1, Pinterest 2, Weibo 3, Wechat 4,
        // GooglePlus 5, QQ 6. For example, a QQ authorization sends type 6 with model.userID. A
        // platform name not listed here sends nothing.
        if (SinaWeibo.NAME.equals(platform.getName())) {
            // Use the Weibo ID of third-party data
            signIn(3, model.userID, model.nickname, model.icon);
        } else if (Wechat.NAME.equals(platform.getName())) {
            // Wechat uses the unionid
            signIn(4, model.unionid, model.nickname, model.icon);
        } else if (QQ.NAME.equals(platform.getName())) {
            signIn(6, model.userID, model.nickname, model.icon);
        } else if (Facebook.NAME.equals(platform.getName())) {
            signIn(1, model.userID, model.nickname, model.icon);
        } else if (GooglePlus.NAME.equals(platform.getName())) {
            signIn(5, model.userID, model.nickname, model.icon);
        } else if (Pinterest.NAME.equals(platform.getName())) {
            signIn(2, model.userID, model.nickname, model.icon);
        }
    }

    /**
     * Monitoring message
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBus(VThirdEvent event) {
        // Dismissed first for every event; when authorization succeeded, onThirdSuccess then opens
        // the dialog again through signIn.
        dismissDialog();
        if (event.isThirdSuccess) {
            // The platform for third-party authorization was successful
            onThirdSuccess(event.platform);
        }
        // Stores the token, the user ID and the platform type code set in signIn, then switches
        // the network token and leaves the page.
        if (event.isSignSuccess) {
            // User login successful
            UserModel user = event.userModel;
            // The resumePush must be used to set the pushStopped false
            MyPushManager.getInstance().resumePush();
            // Set JPush tag
            MyPushManager.getInstance().setTags();
            // Set JPush alias
            MyPushManager.getInstance().setAlias(String.valueOf(user.userId));
            // Storage token, user ID, sign type
            VMSPUtil.put("token", user.token);
            VMSPUtil.put("userId", user.userId);
            VMSPUtil.put("signType", user.openidType);
            // Set token for network authentication
            NetAPI.setToken(user.token);
            // Page redirection
            VNavRouter.goMain(activity);
        }
        // Prompt information
        VToast.show(activity, event, Toast.LENGTH_SHORT);
        // Delete message
        VBus.removeStickyEvent(event);
    }

    /**
     * Third party SSO login
     *
     * @param plat Third party platform
     */
    private void thirdSSO(Platform plat) {
        // removeAccount(true) clears the platform's stored authorization, so each tap goes through
        // authorization again instead of reusing an earlier login.
        showProgressDialog();
        plat.removeAccount(true);
        plat.SSOSetting(false);
        // Set authorization results monitoring
        plat.setPlatformActionListener(new PlatformActionListener() {
            // Listener callbacks only post sticky events and touch no views; onEventBus does the
            // work on the main thread.
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Authorization success, broadcast event
                VBus.sendSticky(new VThirdEvent(platform));
            }

            // Failure and cancel carry string resource IDs, which VThirdEvent passes to VEvent as
            // the message.
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Authorization failed, broadcast event
                VBus.sendSticky(new VThirdEvent(R.string.authentication_failed));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // Authorization is cancelled, broadcast event
                VBus.sendSticky(new VThirdEvent(R.string.authentication_cancel));
            }
        });
        // Execute authorization
        plat.showUser(null);
    }

    @OnClick({R.id.btn_back, R.id.layout_wechat, R.id.layout_weibo, R.id.layout_qq, R.id.layout_facebook, R.id.layout_pinterest, R.id.layout_google})
    void onClick(View v) {
        switch (v.getId()) {
            // Back closes the activity through onFinish; each layout passes its matching ShareSDK
            // platform to thirdSSO.
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.layout_wechat:
                // Wechat authentication
                thirdSSO(ShareSDK.getPlatform(Wechat.NAME));
                break;
            case R.id.layout_weibo:
                // Weibo authentication
                thirdSSO(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;
            case R.id.layout_qq:
                // QQ authentication
                thirdSSO(ShareSDK.getPlatform(QQ.NAME));
                break;
            case R.id.layout_facebook:
                // FACEBOOK authentication
                thirdSSO(ShareSDK.getPlatform(Facebook.NAME));
                break;
            case R.id.layout_pinterest:
                // Pinterest authentication
                thirdSSO(ShareSDK.getPlatform(Pinterest.NAME));
                break;
            case R.id.layout_google:
                // GooglePlus authentication
                thirdSSO(ShareSDK.getPlatform(GooglePlus.NAME));
                break;
        }
    }
}
