/*
 * Starts the app's screens from any Context, with one static method per destination. Most
 * destinations go through overlay, which opens the new screen on top of the caller and leaves the
 * caller running. forward, used here only for the main screen, also finishes the caller when it is
 * a VActivity. An optional Parcelable travels under the extra key nav_extra: getParcelableExtra
 * reads it back on the receiving side as a VParams, and setResult uses the same key for data
 * returned to a screen opened with goForResult.
 */
package com.dorravio.sinovery.router;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.main.MainActivity;
import com.dorravio.sinovery.main.channel.ChannelDetailsActivity;
import com.dorravio.sinovery.main.channel.ChannelsActivity;
import com.dorravio.sinovery.main.channel.HotChannelsActivity;
import com.dorravio.sinovery.main.follow.MYFollowActivity;
import com.dorravio.sinovery.main.follow.MYFollowUsersActivity;
import com.dorravio.sinovery.main.msg.PushMsgActivity;
import com.dorravio.sinovery.main.msg.PushMsgDetailsActivity;
import com.dorravio.sinovery.main.msg.SysMsgActivity;
import com.dorravio.sinovery.main.my.AuthEmailActivity;
import com.dorravio.sinovery.main.my.AuthPhoneActivity;
import com.dorravio.sinovery.main.my.AuthTokenActivity;
import com.dorravio.sinovery.main.my.ChangeEmailActivity;
import com.dorravio.sinovery.main.my.ChangePasswordActivity;
import com.dorravio.sinovery.main.my.ChangePhoneActivity;
import com.dorravio.sinovery.main.my.MYActivity;
import com.dorravio.sinovery.main.my.MYTopicsActivity;
import com.dorravio.sinovery.main.publish.PublishActivity;
import com.dorravio.sinovery.main.search.SearchActivity;
import com.dorravio.sinovery.main.search.SearchResultActivity;
import com.dorravio.sinovery.main.topic.TopicDetailsActivity;
import com.dorravio.sinovery.main.user.HotUsersActivity;
import com.dorravio.sinovery.main.user.UserDetailsActivity;
import com.dorravio.sinovery.sign.FindPasswordByEmailActivity;
import com.dorravio.sinovery.sign.FindPasswordByPhoneActivity;
import com.dorravio.sinovery.sign.ForgetPasswordActivity;
import com.dorravio.sinovery.sign.OurTermsActivity;
import com.dorravio.sinovery.sign.SignActivity;
import com.dorravio.sinovery.sign.third.ThirdPartyActivity;
import com.dorravio.sinovery.splash.GuideActivity;
import com.dorravio.sinovery.webview.WebActivity;
import com.dorravio.sinovery.widget.display.DisplayImagesActivity;
import com.dorravio.sinovery.widget.display.DisplaySingleImageActivity;

/**
 * 导航管理类
 */
public class VNavRouter {

    /**
     * 返回桌面
     */
    public static void goHome(Context context) {
        // ACTION_MAIN with CATEGORY_HOME resolves to the device launcher, so the app goes to the
        // background without finishing anything. FLAG_ACTIVITY_NEW_TASK lets this start from a
        // Context that is not an Activity, such as the application context.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    /**
     * 主界面
     */
    public static void goMain(Context context) {
        // Uses forward rather than overlay, so a calling VActivity is finished and Back from the
        // main screen does not return to it.
        forward(context, MainActivity.class);
    }

    /**
     * 登录注册
     */
    public static void goSign(Context context) {
        // overlay keeps the calling screen on the back stack, so Back from the sign screen returns
        // to it.
        overlay(context, SignActivity.class);
    }

    /**
     * 第三方登录
     */
    public static void goThirdParty(Context context) {
        overlay(context, ThirdPartyActivity.class);
    }

    /**
     * 协议条款
     */
    public static void goOurTerms(Context context) {
        overlay(context, OurTermsActivity.class);
    }

    /**
     * 找回密码
     */
    public static void goForgetPassword(Context context) {
        overlay(context, ForgetPasswordActivity.class);
    }

    /**
     * 通过手机找回密码
     */
    public static void goFindPasswordByPhone(Context context) {
        overlay(context, FindPasswordByPhoneActivity.class);
    }

    /**
     * 通过邮箱找回密码
     */
    public static void goFindPasswordByEmail(Context context) {
        overlay(context, FindPasswordByEmailActivity.class);
    }

    /**
     * 修改密码
     */
    public static void goChangePassword(Context context) {
        overlay(context, ChangePasswordActivity.class);
    }

    /**
     * 验证令牌
     */
    public static void goAuthToken(Context context, Parcelable parcelable) {
        // The Parcelable is stored under nav_extra. The target can read it through
        // getParcelableExtra only if a VParams was passed, because that method casts to VParams.
        overlay(context, AuthTokenActivity.class, parcelable);
    }

    /**
     * 验证手机
     */
    public static void goAuthPhone(Context context, Parcelable parcelable) {
        overlay(context, AuthPhoneActivity.class, parcelable);
    }

    /**
     * 验证邮箱
     */
    public static void goAuthEmail(Context context, Parcelable parcelable) {
        overlay(context, AuthEmailActivity.class, parcelable);
    }

    /**
     * 修改手机号码
     */
    public static void goChangePhone(Context context) {
        overlay(context, ChangePhoneActivity.class);
    }

    /**
     * 修改邮箱
     */
    public static void goChangeEmail(Context context) {
        overlay(context, ChangeEmailActivity.class);
    }

    /**
     * 我的信息
     */
    public static void goMyInfo(Context context) {
        overlay(context, MYActivity.class);
    }

    /**
     * 我的关注
     */
    public static void goMyFollows(Context context) {
        overlay(context, MYFollowActivity.class);
    }

    /**
     * 我的关注用户
     */
    public static void goMyFollowUsers(Context context) {
        overlay(context, MYFollowUsersActivity.class);
    }

    /**
     * 用户列表
     */
    public static void goHotUsers(Context context) {
        overlay(context, HotUsersActivity.class);
    }

    /**
     * 用户详情
     */
    public static void goUserDetails(Context context, Parcelable parcelable) {
        overlay(context, UserDetailsActivity.class, parcelable);
    }

    /**
     * 发布话题
     */
    public static void goPublish(Context context) {
        overlay(context, PublishActivity.class);
    }

    /**
     * 我的话题
     */
    public static void goMyTopics(Context context) {
        overlay(context, MYTopicsActivity.class);
    }

    /**
     * 话题详情
     */
    public static void goTopicDetails(Context context, Parcelable parcelable) {
        overlay(context, TopicDetailsActivity.class, parcelable);
    }

    /**
     * 精彩关注列表
     */
    public static void goHotChannels(Context context) {
        overlay(context, HotChannelsActivity.class);
    }

    /**
     * 关注列表
     */
    public static void goChannels(Context context, Parcelable parcelable) {
        overlay(context, ChannelsActivity.class, parcelable);
    }

    /**
     * 频道详情
     */
    public static void goChannelDetails(Context context, Parcelable parcelable) {
        overlay(context, ChannelDetailsActivity.class, parcelable);
    }

    /**
     * 搜索
     */
    public static void goSearch(Context context) {
        overlay(context, SearchActivity.class);
    }

    /**
     * 搜索结果
     */
    public static void goSearchResult(Context context, Parcelable parcelable) {
        overlay(context, SearchResultActivity.class, parcelable);
    }

    /**
     * 推送消息
     */
    public static void goPushMessage(Context context) {
        overlay(context, PushMsgActivity.class);
    }

    /**
     * 推送消息详情
     */
    public static void goPushMsgDetails(Context context, Parcelable parcelable) {
        overlay(context, PushMsgDetailsActivity.class, parcelable);
    }

    /**
     * 系统消息
     */
    public static void goSysMessage(Context context) {
        overlay(context, SysMsgActivity.class);
    }

    /**
     * 展示应用使用向导界面
     */
    public static void goGuide(Context context) {
        overlay(context, GuideActivity.class);
    }

    /**
     * 加载页面界面
     */
    public static void goWebView(Context context, Parcelable parcelable) {
        overlay(context, WebActivity.class, parcelable);
    }

    /**
     * The request is started only when context is a VActivity. For any other Context nothing is
     * launched and no result will ever arrive. No extra is attached, and the opened screen can
     * answer through setResult.
     */
    public static void goForResult(Context context, Class<? extends VActivity> cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (isActivity(context)) {
            ((VActivity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Puts parcelable into intent under nav_extra, sets the result code and finishes activity. The
     * caller that used goForResult then receives the intent with requestCode. If intent is null,
     * the extra is skipped and the result carries no data.
     */
    public static void setResult(VActivity activity, Intent intent, int resultCode, Parcelable parcelable) {
        putParcelableExtra(intent, parcelable);
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    /**
     * 显示多张图
     */
    public static void goDisplayImages(Context context, Parcelable parcelable) {
        overlay(context, DisplayImagesActivity.class, parcelable);
    }

    /**
     * 显示单张图
     */
    public static void goDisplaySingleImage(Context context, Parcelable parcelable) {
        overlay(context, DisplaySingleImageActivity.class, parcelable);
    }

    /**
     * 下一步
     */
    public static void next(Context context) {
        // Expects the current screen to be a VActivity that was started with a VParams under
        // nav_extra. Its what field picks the next screen: 0 opens change password, 1 opens change
        // phone and 2 opens change email.
        VParams params = getParcelableExtra((VActivity) context);
        if (params.what == 0) {
            goChangePassword(context);
        } else if (params.what == 1) {
            goChangePhone(context);
        } else if (params.what == 2) {
            goChangeEmail(context);
        }
        // The current screen is finished in every case, even when what is -1 or another value and
        // no screen was opened.
        if (isActivity(context)) {
            ((VActivity) context).finish();
        }
    }

    /**
     * 覆盖式跳转
     *
     * @param cls                 将要跳转的Activity
     * @param context             上文环境
     */
    private static void overlay(Context context, Class<? extends VActivity> cls) {
        // Opens cls on top of the caller with no extra and no flags. The caller is not finished.
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    private static void overlay(Context context, Class<? extends VActivity> cls, Parcelable parcelable) {
        Intent intent = new Intent(context, cls);
        putParcelableExtra(intent, parcelable);
        context.startActivity(intent);
    }

    /**
     * The intent's flags are replaced with flags exactly as given.
     */
    private static void overlay(Context context, Class<? extends VActivity> cls, int flags) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    private static void overlay(Context context, Class<? extends VActivity> cls, int flags, Parcelable parcelable) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(flags);
        putParcelableExtra(intent, parcelable);
        context.startActivity(intent);
    }

    /**
     * 跳转后结束当前界面
     *
     * @param cls                 将要跳转的Activity
     * @param context             上文环境
     */
    private static void forward(Context context, Class<? extends VActivity> cls) {
        // The target is started before the caller is finished. A non-activity Context starts the
        // target but has nothing to finish.
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
        if (isActivity(context)) {
            ((VActivity) context).finish();
        }
    }

    private static void forward(Context context, Class<? extends VActivity> cls, Parcelable parcelable) {
        Intent intent = new Intent(context, cls);
        putParcelableExtra(intent, parcelable);
        context.startActivity(intent);
        if (isActivity(context)) {
            ((VActivity) context).finish();
        }
    }

    /**
     * Flags pass through setFlags here, so a negative value such as -1 leaves the intent's default
     * flags in place.
     */
    private static void forward(Context context, Class<? extends VActivity> cls, int flags) {
        Intent intent = new Intent(context, cls);
        setFlags(intent, flags);
        context.startActivity(intent);
        if (isActivity(context)) {
            ((VActivity) context).finish();
        }
    }

    private static void forward(Context context, Class<? extends VActivity> cls, int flags, Parcelable parcelable) {
        Intent intent = new Intent(context, cls);
        setFlags(intent, flags);
        putParcelableExtra(intent, parcelable);
        context.startActivity(intent);
        if (isActivity(context)) {
            ((VActivity) context).finish();
        }
    }

    public static VParams getParcelableExtra(VActivity activity) {
        // Reads the extra written by putParcelableExtra under the same key. The cast means the
        // sender must have passed a VParams for the value to read back.
        return (VParams) activity.getIntent().getParcelableExtra("nav_extra");
    }

    /**
     * 添加 Intent 传递参数
     *
     * @param intent   Intent
     * @param extra    Intent参数
     */
    private static void putParcelableExtra(Intent intent, Parcelable extra) {
        // A null intent is skipped, so nothing is stored.
        if (intent != null) {
            intent.putExtra("nav_extra", extra);
        }
    }

    // 设置 Flags
    private static void setFlags(Intent intent, int flags) {
        // Negative values are ignored. For example, -1 leaves the flags unchanged, while 0 clears
        // them.
        if (flags >= 0) {
            intent.setFlags(flags);
        }
    }

    // 判断是否是Activity
    private static boolean isActivity(Context context) {
        // Checks for VActivity specifically, so a plain Activity that does not extend it counts as
        // false and is never finished here.
        return context instanceof VActivity;
    }
}
