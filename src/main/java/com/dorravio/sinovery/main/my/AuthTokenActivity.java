/*
 * Asks the user to prove identity before a sensitive change and offers three routes: typing the
 * current password, or switching to code verification through the bound phone or the bound email.
 * On start it fetches the user profile into the user field, and the phone and email routes do
 * nothing until that fetch has filled it. The password route checks the text against a resource
 * pattern, hashes it and asks the server to verify it; on success the router moves on and this
 * screen closes. The phone and email routes write the contact into arg0 of the shared params,
 * which the auth screens read as their target, and then close this screen.
 */
package com.dorravio.sinovery.main.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.solbetro.develop.library.tools.utils.VMCryptoUtil;

import java.util.regex.Pattern;

/**
 * Description 验证密码
 */
public class AuthTokenActivity extends VActivity {

    @BindView(R.id.text_title_bar) TextView titleBarText;
    @BindView(R.id.text_state) TextView stateText;
    @BindView(R.id.edit_old_password) EditText oldPasswordEdit;
    @BindView(R.id.img_btn_old_visibility) ImageButton oldVisibilityBtn;

    /**
     * Params received from the router. They are reused and changed when forwarding to the phone or
     * email auth screen, so anything else the caller put in them is passed along.
     */
    private VParams params;
    private UserModel user;
    private String oldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_token);

        ButterKnife.bind(activity);
        init();
    }

    private void init() {
        titleBarText.setText(R.string.auth_token);
        params = VNavRouter.getParcelableExtra(activity);
        queryData();
    }

    /**
     * Runs once, from init. The parsed profile is stored before the switch to the UI thread, so
     * user is set as soon as the response is parsed; on error it stays null and both contact
     * routes stay inert.
     */
    private void queryData() {
        showProgressDialog();
        UserAPI.getInstance().getUserInfo("1", null, new VCallback() {
            @Override
            public void onDone(Object object) {
                user = VGson.parseUser(object.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onError(final int code, final String desc) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        stateText.setText(desc);
                    }
                });
            }
        });
    }

    /**
     * Reads the box and validates it with the overloaded checkPassword(String); only a pattern
     * match leads to the server call.
     */
    private void checkPassword() {
        oldPassword = oldPasswordEdit.getText().toString();
        if (checkPassword(oldPassword)) {
            showProgressDialog();
            // The server receives the digest string produced by cryptoStr2MD5, not the typed text.
            String md5Pass = VMCryptoUtil.cryptoStr2MD5(oldPassword);
            UserAPI.getInstance().checkPassword(md5Pass, new VCallback() {
                @Override
                public void onDone(Object object) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // The router moves on first and this screen then closes, so it is not
                            // left in the back stack.
                            VNavRouter.next(activity);
                            onFinish();
                        }
                    });
                }

                @Override
                public void onError(final int code, final String desc) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            stateText.setText(desc);
                        }
                    });
                }
            });
        }
    }

    /**
     * 使用手机号码认证
     */
    private void authByPhone() {
        // No user yet: the request failed or has not returned.
        if (user == null) {
            return;
        }
        // Overwrites arg0 with the bound phone. An empty or null phone shows the unbound-number
        // message and stays on this screen.
        params.arg0 = user.phone;
        if (TextUtils.isEmpty(params.arg0)) {
            stateText.setText(R.string.unbounded_phone_number);
        } else {
            VNavRouter.goAuthPhone(activity, params);
            onFinish();
        }
    }

    /**
     * 使用邮箱认证
     */
    private void authByEmail() {
        // Same guard as in authByPhone: with no profile loaded, the tap is ignored.
        if (user == null) {
            return;
        }
        params.arg0 = user.email;
        if (TextUtils.isEmpty(params.arg0)) {
            stateText.setText(R.string.unbounded_email);
        } else {
            VNavRouter.goAuthEmail(activity, params);
            onFinish();
        }
    }

    /**
     * 检测密码合法性
     */
    private boolean checkPassword(String password) {
        boolean correct = true;
        // Compiled from reg_password on every call, and a full-string match is required; a
        // mismatch shows the incorrect-password message.
        Pattern pattern = Pattern.compile(getString(R.string.reg_password));
        boolean result = pattern.matcher(password).matches();

        if (!result) {
            stateText.setText(R.string.incorrect_password);
            correct = false;
        }
        return correct;
    }

    /**
     * 控制旧密码显示 隐藏
     */
    private void visibilityOldPassword() {
        // Compares against the shared PasswordTransformationMethod instance. A masked box is
        // unmasked and gets the hide icon; any other method is switched back to masking with the
        // show icon.
        if (oldPasswordEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            oldVisibilityBtn.setImageResource(R.drawable.ic_password_hide);
        } else {
            oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            oldVisibilityBtn.setImageResource(R.drawable.ic_password_show);
        }
    }

    @OnClick({R.id.btn_back, R.id.text_forget_password, R.id.img_btn_old_visibility, R.id.btn_next, R.id.btn_phone, R.id.btn_email})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.text_forget_password:
                VNavRouter.goForgetPassword(activity);
                break;
            case R.id.img_btn_old_visibility:
                visibilityOldPassword();
                break;
            case R.id.btn_next:
                checkPassword();
                break;
            case R.id.btn_phone:
                authByPhone();
                break;
            case R.id.btn_email:
                authByEmail();
                break;
        }
    }
}
