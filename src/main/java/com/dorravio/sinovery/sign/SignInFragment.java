/*
 * Signs the user in with an account and password. On start the account field is prefilled with the
 * account saved by the last attempt. On submit the account must match a Chinese phone, other phone
 * or email pattern, and the password must match reg_password. The account is then saved, and the
 * password's MD5 hash is sent through SignAPI.signIn. On success the user is parsed, push is
 * resumed with tags and the user id as alias, the token, user id and sign type are stored, the
 * token is set in NetAPI and the main page opens. On failure the server's message appears in
 * stateText.
 */
package com.dorravio.sinovery.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.jpush.MyPushManager;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.SignAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.solbetro.develop.library.tools.utils.VMCryptoUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.util.regex.Pattern;

/**
 * 登录页中的登录 Fragment
 */
public class SignInFragment extends VFragment {

    @BindView(R.id.edit_account)
    EditText accountEdit;
    @BindView(R.id.edit_password)
    EditText passwordEdit;
    @BindView(R.id.text_state)
    TextView stateText;

    @BindView(R.id.img_btn_visibility)
    ImageButton visibilityBtn;

    /**
     * Set by checkAccount and checkPassword from the edit fields just before submitSignIn uses
     * them.
     */
    private String account;
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        // Binding to this fragment with the inflated view fills the @BindView fields from the
        // fragment's own layout.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the bound accountEdit exists when init writes to it.
        init();
    }

    private void init() {
        // 初始化显示记录的账号
        account = (String) VMSPUtil.get("account", "");
        // When no account has been saved, the default from the get call leaves the field blank.
        accountEdit.setText(account);
    }

    @OnClick({R.id.btn_submit, R.id.img_btn_visibility, R.id.text_forget_password, R.id.text_use_third_party})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submitSignIn();
                break;
            case R.id.img_btn_visibility:
                visibilityPassword();
                break;
            case R.id.text_forget_password:
                VNavRouter.goForgetPassword(activity);
                break;
            case R.id.text_use_third_party:
                VNavRouter.goThirdParty(activity);
                break;
        }
    }

    private void submitSignIn() {
        // The && short-circuits, so only the first failing check's message is shown.
        if (checkAccount() && checkPassword()) {
            showProgressDialog();
            // The account is saved before the request, so it is prefilled next time even if this
            // sign-in fails.
            VMSPUtil.put("account", account);  // 记录账号
            // 密码MD5加密
            String md5Pass = VMCryptoUtil.cryptoStr2MD5(password);
            // Only the MD5 hash is sent; FindPasswordByPhoneActivity sends new passwords hashed
            // the same way, so they match.
            SignAPI.getInstance().signIn(0, account, md5Pass, null, null, new VCallback() {
                @Override
                public void onDone(Object object) {
                    // 更换成新的别名
                    dismissDialog();
                    // The parsed userId becomes the push alias and is stored, and the token is
                    // stored and set for later requests.
                    UserModel user = VGson.parseUser(object.toString());
                    MyPushManager.getInstance().resumePush();  // 恢复推送服务
                    MyPushManager.getInstance().setTags();  // 设置标签
                    MyPushManager.getInstance().setAlias(String.valueOf(user.userId));  // 设置别名
                    // This "token" key is the one FindPasswordByPhoneActivity removes, and
                    // signType 0 marks an account-and-password sign-in.
                    VMSPUtil.put("token", user.token);
                    VMSPUtil.put("userId", user.userId);
                    VMSPUtil.put("signType", 0);  // 0 为账号密码登录
                    NetAPI.setToken(user.token);  // 设置新的 token
                    VNavRouter.goMain(activity);
                }

                @Override
                public void onError(int code, final String desc) {
                    // Status text and dialog are changed through runOnUiThread, as on the other
                    // screens' error paths.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateText.setText(desc);
                            dismissDialog();
                        }
                    });
                }
            });
        }
    }


    /**
     * Passes if any of the three patterns matches the whole string; for example, an address
     * matching only reg_email is accepted. Unlike checkPhone in the reset screen, it does not
     * record which pattern matched.
     */
    private boolean checkAccount() {
        account = accountEdit.getText().toString();

        Pattern pattern = Pattern.compile(getString(R.string.reg_zh_phone));
        boolean isPhone = pattern.matcher(account).matches();

        pattern = Pattern.compile(getString(R.string.reg_en_phone));
        boolean isAuPhone = pattern.matcher(account).matches();

        pattern = Pattern.compile(getString(R.string.reg_email));
        boolean isEmail = pattern.matcher(account).matches();

        boolean result;

        if (!isPhone && !isAuPhone && !isEmail) {
            stateText.setText(R.string.incorrect_account);
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Uses the same reg_password pattern as the reset screen.
     */
    private boolean checkPassword() {
        password = passwordEdit.getText().toString();

        Pattern pattern = Pattern.compile(getString(R.string.reg_password));
        boolean result = pattern.matcher(password).matches();

        if (!result) {
            stateText.setText(R.string.incorrect_password);
            result = false;
        }
        return result;
    }

    /**
     * Same masking toggle as the reset screen: a masked field becomes plain with the hide icon,
     * and any other field is masked with the show icon.
     */
    private void visibilityPassword() {
        if (passwordEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            visibilityBtn.setImageResource(R.drawable.ic_password_hide);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            visibilityBtn.setImageResource(R.drawable.ic_password_show);
        }
    }

}
