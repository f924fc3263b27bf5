/*
 * Resets a forgotten password by phone in two steps on one screen. In step one the number is
 * checked against two phone patterns, an SMS code is requested, and the phone plus code are traded
 * for a token. On success the first layout and next button are hidden, and the second layout and
 * submit button are shown. In step two the new password and its confirmation are checked, and the
 * MD5 hash is sent to change the password. The check methods copy the edit fields into the phone,
 * code, password, passwordConfirm and nation fields, which the requests then read, and callback
 * results are shown in stateText.
 */
package com.dorravio.sinovery.sign;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.network.SignAPI;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;
import com.solbetro.develop.library.tools.utils.VMCryptoUtil;
import com.solbetro.develop.library.tools.utils.VMSPUtil;
import com.solbetro.develop.library.tools.widget.VMAuthCodeBtn;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 找回密码（手机）
 */
public class FindPasswordByPhoneActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarText;

    @BindView(R.id.text_state)
    TextView stateText;
    @BindView(R.id.edit_phone)
    EditText phoneEdit;
    @BindView(R.id.edit_auth_code)
    EditText authCodeEdit;
    @BindView(R.id.btn_send_auth_code)
    VMAuthCodeBtn authCodeBtn;

    @BindView(R.id.layout_first)
    LinearLayout firstLayout;
    @BindView(R.id.layout_second)
    LinearLayout secondLayout;

    @BindView(R.id.edit_password)
    EditText passwordEdit;
    @BindView(R.id.edit_password_confirm)
    EditText passwordConfirmEdit;

    @BindView(R.id.img_btn_visibility)
    ImageButton visibilityBtn;
    @BindView(R.id.img_btn_visibility_confirm)
    ImageButton confirmVisibilityBtn;

    @BindView(R.id.btn_next)
    Button nextBtn;
    @BindView(R.id.btn_submit)
    Button submitBtn;

    /**
     * These fields are filled only by the check methods, which read the edit fields, so each check
     * must run before the request that uses its value.
     */
    private String phone;
    private String password;
    private String passwordConfirm;
    private String code;
    private String token;
    /**
     * Sent with the SMS request; it keeps this default until a successful checkPhone overwrites
     * it, and a failed check leaves the previous value in place.
     */
    private String nation = "1";  // 1 中文，2 英文

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_by_phone);
        // Binding must follow setContentView, since the @BindView fields are looked up in the
        // layout that was just inflated.
        ButterKnife.bind(activity);

        init();
    }

    private void init() {
        titleBarText.setText(R.string.find_password_by_phone);
    }

    @OnClick({R.id.btn_back, R.id.btn_send_auth_code, R.id.img_btn_visibility, R.id.img_btn_visibility_confirm,
            R.id.btn_next, R.id.btn_submit})
    public void onClick(View view){
        // btn_next runs step one (phone and code to token) and btn_submit runs step two (new
        // password).
        switch (view.getId()){
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_send_auth_code:
                sendSMSCode();
                break;
            case R.id.img_btn_visibility:
                visibilityPassword();
                break;
            case R.id.img_btn_visibility_confirm:
                visibilityPasswordConfirm();
                break;
            case R.id.btn_next:
                getTokenByPhone();
                break;
            case R.id.btn_submit:
                submitResetPassword();
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendSMSCode() {
        // checkPhone also sets phone and nation, so both are current when sendSMSCode reads them.
        if (checkPhone()) {
            showProgressDialog();
            SignAPI.getInstance().sendSMSCode(phone, nation, new VCallback() {
                @Override
                public void onDone(Object object) {
                    authCodeBtn.startCountDown();
                    // Views are changed through runOnUiThread because the callback is not assumed
                    // to run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            stateText.setText(R.string.auth_code_sent);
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
     * 使用手机号和验证码获取 token
     */
    private void getTokenByPhone() {
        // The && short-circuits, so checkAuthCode runs only for a valid number and stateText shows
        // only the first failing check's message.
        if (checkPhone() && checkAuthCode()) {
            showProgressDialog();
            SignAPI.getInstance().authTokenByPhone(phone, code, new VCallback() {
                @Override
                public void onDone(Object object) {
                    JSONObject json = (JSONObject) object;
                    // optString gives an empty string when the response has no "token" key, and
                    // that value is still installed below.
                    token = json.optString("token");
                    NetAPI.setToken(token);  // 设置 token
                    // SignInFragment saves its login token under this same "token" key, so the
                    // saved sign-in token is dropped once the reset token is in use.
                    VMSPUtil.remove("token");  // 删除登录的 token
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            stateText.setText(R.string.enter_password);
                            // Switch to step two: the phone and code inputs and the next button
                            // are hidden, and the password inputs and submit button appear.
                            firstLayout.setVisibility(View.GONE);
                            nextBtn.setVisibility(View.GONE);
                            secondLayout.setVisibility(View.VISIBLE);
                            submitBtn.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onError(int code, final String desc) {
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
     * 提交重置密码
     */
    private void submitResetPassword() {
        // Order matters: checkPassword sets the password field, and checkPasswordConfirm compares
        // the confirmation against it.
        if (checkPassword() && checkPasswordConfirm()) {
            showProgressDialog();
            // Only the MD5 hash is sent, and SignInFragment hashes its password the same way
            // before signing in, so the new password works there.
            String md5Pass = VMCryptoUtil.cryptoStr2MD5(password);
            // Only the hash is passed here; the submit button that leads here becomes visible only
            // after getTokenByPhone has stored its token.
            UserAPI.getInstance().changePassword(md5Pass, new VCallback() {
                @Override
                public void onDone(Object object) {
                    dismissDialog();
                    VToast.show(activity, R.string.password_reset, Toast.LENGTH_SHORT);
                    // 跳转到登录页
                    VNavRouter.goSign(activity);
                }

                @Override
                public void onError(int code, final String desc) {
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
     * Tries both patterns on the whole string. A number matching reg_zh_phone sets nation "1",
     * even if it matches both; one matching only reg_en_phone sets "2". Matching neither shows
     * incorrect_mobile_number, returns false and leaves nation unchanged.
     */
    private boolean checkPhone() {
        phone = phoneEdit.getText().toString();

        Pattern pattern = Pattern.compile(getString(R.string.reg_zh_phone));
        boolean isPhone = pattern.matcher(phone).matches();

        pattern = Pattern.compile(getString(R.string.reg_en_phone));
        boolean isAuPhone = pattern.matcher(phone).matches();

        boolean result;
        if (!isPhone && !isAuPhone) {
            stateText.setText(R.string.incorrect_mobile_number);
            result = false;
        } else {
            if (isPhone) {
                nation = "1";  // 中文
            } else {
                nation = "2";  // 英文
            }
            result = true;
        }
        return result;
    }

    /**
     * Only emptiness is checked here; the code's content is left for the server to accept or
     * reject.
     */
    private boolean checkAuthCode() {
        code = authCodeEdit.getText().toString();

        boolean result = true;

        if (TextUtils.isEmpty(code)) {
            stateText.setText(R.string.enter_auth_code);
            result = false;
        }
        return result;
    }


    /**
     * The whole password must match reg_password, the same pattern SignInFragment uses, so a reset
     * password passes the sign-in check.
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

    private boolean checkPasswordConfirm() {
        passwordConfirm = passwordConfirmEdit.getText().toString();

        boolean result = true;

        // Fails if either field is empty or they differ; for example "abc123" against "abc124"
        // shows passwords_do_not_match.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)
                || !passwordConfirm.equals(password)) {
            stateText.setText(R.string.passwords_do_not_match);
            result = false;
        }
        return result;
    }

    /**
     * Toggles masking by comparing the field's transformation with the shared
     * PasswordTransformationMethod instance. A masked field gets HideReturnsTransformationMethod,
     * which shows plain text, and the hide icon. Any other field is masked again and given the
     * show icon.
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

    /**
     * Same toggle as visibilityPassword, applied to the confirmation field and its own button.
     */
    private void visibilityPasswordConfirm() {
        if (passwordConfirmEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            passwordConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmVisibilityBtn.setImageResource(R.drawable.ic_password_hide);
        } else {
            passwordConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmVisibilityBtn.setImageResource(R.drawable.ic_password_show);
        }
    }
}
