/*
 * Renders the signed-in user's profile screen (follow and fan counts, avatar, sex and language
 * icons, image-cache size) and routes its menu taps to sign-in, profile pages, language switching,
 * cache clearing, password change and sign-out. User data flows one way: queryUserInfo fetches it
 * asynchronously, its callback replaces the user field and sends a VMYEvent, and onEventBus then
 * redraws through showUserInfo on the main thread. Sign-out follows the same path after resetting
 * stored credentials. onResume reloads signType and repeats the draw-and-query pair. Events are
 * only received between onStart and onStop.
 */
package com.dorravio.sinovery.main.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.jpush.MyPushManager;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.utils.VLanguage;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VDialog;
import com.dorravio.sinovery.widget.VToast;
import com.solbetro.develop.library.tools.utils.VMFileUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 我
 */

public class MYFragment extends VFragment {
    @BindView(R.id.text_fans) TextView fansText;
    @BindView(R.id.text_follow) TextView followText;
    @BindView(R.id.text_current_cache) TextView cacheText;
    @BindView(R.id.img_avatar) ImageView avatarView;
    @BindView(R.id.img_sex) ImageView sexView;
    @BindView(R.id.img_current_language) ImageView languageView;
    @BindView(R.id.btn_sign) Button signBtn;
    @BindView(R.id.item_exit) RelativeLayout exitLayout;

    /**
     * Starts as an empty model so showUserInfo can draw before any response arrives. It is
     * replaced wholesale by the query callback and on sign-out.
     */
    private UserModel user;

    // 登录类型 -1 未登录，0 帐号登录，其他为第三方登录
    private int signType;

    // 语言切换弹出框
    private AppCompatDialog changeLanguageDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Binds the annotated view fields. showUserInfo dereferences them, so it must not run
        // before this.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the bound fields are usable. onResume also calls
        // showUserInfo and queryUserInfo, so the first display issues the query twice.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // A blank model makes the first draw show zero counts and the default avatar until the
        // query responds.
        user = new UserModel();
        showUserInfo();
        queryUserInfo();
    }

    /**
     * 查询个人基本信息
     */
    private void queryUserInfo() {
        // When not signed in, no request is made and the screen keeps whatever user currently
        // holds.
        if (isSign()) {
            UserAPI.getInstance().getUserInfo("1", null, new VCallback() {
                @Override
                public void onDone(Object object) {
                    // The callback only stores the parsed model and sends a refresh event; the
                    // actual redraw happens in onEventBus on the main thread.
                    user = VGson.parseUser(object.toString());
                    VBus.send(new VMYEvent(true));
                }

                @Override
                public void onError(int code, String desc) {
                    // Errors do not touch user; the description travels in the event so onEventBus
                    // can toast it.
                    VBus.send(new VMYEvent(desc));
                }
            });
        }
    }

    /**
     * 显示基本信息
     */
    private void showUserInfo() {
        // Same folder that clearCache empties. Its size is computed synchronously each time the
        // screen is drawn.
        String cachePath = VMFileUtil.getCacheFromSDCard() + "images";
        String size = VMFileUtil.formatSize(VMFileUtil.getFolderSize(new File(cachePath)));
        cacheText.setText(size);

        // Exactly one of the sign-in button and the exit item is visible, depending on the sign-in
        // state.
        if (!isSign()) {
            exitLayout.setVisibility(View.GONE);
            signBtn.setVisibility(View.VISIBLE);
        } else {
            exitLayout.setVisibility(View.VISIBLE);
            signBtn.setVisibility(View.GONE);
        }

        followText.setText(getString(R.string.follow_count) + user.followCount);
        fansText.setText(getString(R.string.fans_count) + user.fansCount);
        VImageLoader.loadAvatar(activity, user.avatar, avatarView, user.sex);
        // Only the values 0, 1 and 2 set an icon; any other value leaves the previously shown icon
        // in place.
        if(user.sex == 0){
            sexView.setImageResource(R.drawable.ic_info_sex_none);
        } else if(user.sex == 1){
            sexView.setImageResource(R.drawable.ic_info_sex_man);
        } else if(user.sex == 2){
            sexView.setImageResource(R.drawable.ic_info_sex_woman);
        }
        // Only "zh" gets the Chinese icon; every other locale shows the English one.
        if(VLanguage.localLanguage(activity).equals("zh")){
            languageView.setImageResource(R.drawable.ic_info_language_zh);
        }else {
            languageView.setImageResource(R.drawable.ic_info_language_en);
        }
    }

    /**
     * 选择语言
     */
    private void selectLanguageDialog(){
        // A new dialog is built on each call and overwrites changeLanguageDialog, which
        // changeLanguage and onDestroy later use.
        View view = LayoutInflater.from(activity).inflate(R.layout.widget_dialog_change_language, null);
        TextView zhView = view.findViewById(R.id.text_zh);
        TextView enView = view.findViewById(R.id.text_en);

        // The current language's row is greyed out and disabled, so a disabled view does not fire
        // its click listener and re-selecting it does nothing.
        if (VLanguage.localLanguage(activity).equals("zh")){
            zhView.setTextColor(getResources().getColor(R.color.black_38));
            view.findViewById(R.id.layout_zh).setEnabled(false);
        }else{
            enView.setTextColor(getResources().getColor(R.color.black_38));
            view.findViewById(R.id.layout_en).setEnabled(false);
        }
        view.findViewById(R.id.layout_zh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network layer's language code is set before the app locale is changed, so
                // requests made after the switch carry the new language.
                NetAPI.setLang("zh_CN");
                changeLanguage("zh");
            }
        });
        view.findViewById(R.id.layout_en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetAPI.setLang("en_AU");
                changeLanguage("en");
            }
        });

        changeLanguageDialog = new AppCompatDialog(activity);
        changeLanguageDialog.setContentView(view);
        changeLanguageDialog.show();
    }

    private void changeLanguage(String language){

        // Relies on selectLanguageDialog having set changeLanguageDialog. It sends a VEvent
        // flagged isRecreate after switching the locale.
        changeLanguageDialog.dismiss();
            VLanguage.changeAppLanguage(activity, language);
            VEvent eventMain = new VEvent();
            eventMain.isRecreate = true;
            VBus.send(eventMain);
    }

    /**
     * 修改密码
     */
    private void changePassword() {
        if (isSignDialog()) {
            // Per the signType comment, a nonzero value means a third-party login, which gets a
            // toast instead of the password screen.
            if (signType != 0) {
                VToast.show(activity, R.string.third_party_account_cant_change_password, Toast.LENGTH_SHORT);
                return;
            }
            VParams params = new VParams();
            params.what = 0;
            VNavRouter.goAuthToken(activity, params);
        }
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // 清理缓存前提示
        dialog = new VDialog(activity, VDialog.Type.SELECT);
        dialog.setMessage(R.string.clear_cache);
        dialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Clears the folder measured in showUserInfo. The label is then set to a fixed
                // zero string rather than recomputed.
                VMFileUtil.deleteFolderFile(VMFileUtil.getCacheFromSDCard() + "images", false);
                cacheText.setText("0.00KB");
            }
        });
        dialog.show();
    }

    /**
     * 退出登录
     */
    private void signOut() {
        dialog = new VDialog(activity, VDialog.Type.SELECT);
        dialog.setMessage(R.string.sign_out_confirm);
        dialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Clears the in-memory token and the stored keys, then writes -1 so the next
                // onResume reads the signed-out state. The signType field itself keeps its old
                // value until then.
                NetAPI.setToken(null);
                VMSPUtil.remove("token");
                VMSPUtil.remove("userId");
                VMSPUtil.remove("isUserInfoIntegrity");
                VMSPUtil.remove("signType");
                VMSPUtil.put("signType", -1);
                MyPushManager.getInstance().stopPush();
                // A blank model plus a refresh event redraws the screen with zero counts and the
                // sign-in button showing.
                user = new UserModel();
                VBus.send(new VMYEvent(true));
            }
        });
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VMYEvent event) {
        // Only refresh events redraw; every event, including errors, is passed to VToast.
        if (event.isRefresh) {
            showUserInfo();
        }
        VToast.show(activity, event, Toast.LENGTH_SHORT);
    }

    @OnClick({R.id.btn_sign, R.id.img_avatar,
                    R.id.item_me_info, R.id.item_me_topic, R.id.item_follow,
                    R.id.item_change_language, R.id.item_clear_cache,
                    R.id.item_change_password, R.id.item_exit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign:
                VNavRouter.goSign(activity);
                break;
            case R.id.img_avatar:
                // 显示头像
                if (isSignDialog() && user != null) {
                    VParams params = new VParams();
                    // Passes the same sex and avatar pair that showUserInfo gives to loadAvatar.
                    params.what = user.sex;
                    params.arg0 = user.avatar;
                    VNavRouter.goDisplaySingleImage(activity, params);
                }
                break;
            case R.id.item_me_info:
                if (isSignDialog()) {
                    VNavRouter.goMyInfo(activity);
                }
                break;
            case R.id.item_me_topic:
                if (isSignDialog()) {
                    VNavRouter.goMyTopics(activity);
                }
                break;
            case R.id.item_follow:
                if (isSignDialog()) {
                    VNavRouter.goMyFollows(activity);
                }
                break;
            case R.id.item_change_language:
                selectLanguageDialog();
                break;
            case R.id.item_clear_cache:
                clearCache();
                break;
            case R.id.item_change_password:
                changePassword();
                break;
            case R.id.item_exit:
                signOut();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every resume so a sign-in or sign-out done on another screen is reflected; -1
        // is the default when nothing is stored.
        signType = (int) VMSPUtil.get("signType", -1);
        showUserInfo();
        queryUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events sent while the fragment is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still on screen before the fragment goes away; the field is null if
        // the dialog was never opened.
        if(changeLanguageDialog != null && changeLanguageDialog.isShowing()){
            changeLanguageDialog.dismiss();
            changeLanguageDialog = null;
        }
        super.onDestroy();
    }
}
