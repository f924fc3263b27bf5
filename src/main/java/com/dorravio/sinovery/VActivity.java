package com.dorravio.sinovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.dorravio.sinovery.bus.VEvent;
import com.dorravio.sinovery.jpush.MyPushManager;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.utils.VLanguage;
import com.dorravio.sinovery.widget.VDialog;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen. Subclasses set their own content view and bind it. The screen is
 * registered with EventBus while it is shown, and the one dialog it shows at a time is kept in
 * dialog.
 */
public abstract class VActivity extends AppCompatActivity {

    protected VActivity activity;
    protected VDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Before any layout is inflated, so the screen comes up in the saved language.
        VLanguage.changeAppLanguage(activity, VLanguage.localLanguage(activity));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Closes the screen; back buttons and finished flows go through here.
     */
    protected void onFinish() {
        finish();
    }

    /**
     * Shows a progress dialog in place of the current one.
     */
    public void showProgressDialog() {
        dismissDialog();
        dialog = new VDialog(activity, VDialog.Type.PROGRESS);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Signed in means a token is stored.
     */
    public boolean isSign() {
        return !TextUtils.isEmpty((String) VMSPUtil.get("token", ""));
    }

    /**
     * True when signed in; otherwise asks the user to sign in and returns false.
     */
    public boolean isSignDialog() {
        if (isSign()) {
            return true;
        }
        dialog = new VDialog(activity, VDialog.Type.SELECT);
        dialog.setMessage(R.string.sign_in_first);
        dialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                VNavRouter.goSign(activity);
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Whether the server has found the profile complete (stored by MainActivity).
     */
    public boolean isUserInfoIntegrity() {
        return (boolean) VMSPUtil.get("isUserInfoIntegrity", false);
    }

    /**
     * True when the profile is complete; otherwise leaves a prompt to complete it in dialog, shows
     * it and returns false.
     */
    public boolean isUserInfoIntegrityDialog() {
        if (isUserInfoIntegrity()) {
            return true;
        }
        dialog = new VDialog(activity, VDialog.Type.SELECT);
        dialog.setMessage(R.string.complete_user_info_first);
        dialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                VNavRouter.goMyInfo(activity);
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Hands title, text and link to Android's share sheet.
     */
    public void showShare(String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Every screen hears the two app-wide events: a rejected token (server code 1) signs the user
     * out and asks to sign in again; a language change rebuilds the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(VEvent event) {
        if (event.isAuthFailed) {
            dismissDialog();
            NetAPI.setToken(null);
            VMSPUtil.remove("token");
            VMSPUtil.remove("userId");
            VMSPUtil.remove("isUserInfoIntegrity");
            VMSPUtil.put("signType", -1);
            MyPushManager.getInstance().stopPush();
            isSignDialog();
        }
        if (event.isRecreate) {
            // A fresh instance rather than recreate(), which would add MainActivity's tabs twice.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }
}
