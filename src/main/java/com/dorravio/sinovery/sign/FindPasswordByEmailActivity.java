/*
 * Resets a password in two steps on one screen. In the first step, the email is checked, a code is
 * sent to it, and then email and code are exchanged through SignAPI for a token, which is passed
 * to NetAPI. After that, the first layout is hidden and the second is shown. There the new
 * password is checked against a pattern and its confirmation, hashed, and sent through
 * UserAPI.changePassword. On success the sign screen opens and this one finishes. The check
 * methods fill the email, code and password fields right before the requests that read them, and
 * every error is shown in stateText.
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
 * 通过邮箱找回密码
 */
public class FindPasswordByEmailActivity extends VActivity {

    /**
     * firstLayout and nextBtn make up step one, and secondLayout and submitBtn make up step two.
     * getTokenByEmail swaps which pair is visible.
     */
    @BindView(R.id.layout_first)
    LinearLayout firstLayout;
    @BindView(R.id.text_title_bar)
    TextView titleBarText;

    @BindView(R.id.edit_email)
    EditText emailEdit;
    @BindView(R.id.edit_auth_code)
    EditText authCodeEdit;
    @BindView(R.id.btn_send_auth_code)
    VMAuthCodeBtn authCodeBtn;
    @BindView(R.id.btn_next)
    Button nextBtn;

    @BindView(R.id.layout_second)
    LinearLayout secondLayout;
    @BindView(R.id.edit_password)
    EditText passwordEdit;
    @BindView(R.id.edit_password_confirm)
    EditText passwordConfirmEdit;
    @BindView(R.id.btn_submit)
    Button submitBtn;
    @BindView(R.id.img_btn_visibility)
    ImageButton visibilityBtn;
    @BindView(R.id.img_btn_visibility_confirm)
    ImageButton confirmVisibilityBtn;

    @BindView(R.id.text_state)
    TextView stateText;

    /**
     * Each of these holds the input as read by the last check call, not the live text of the
     * field.
     */
    private String email;
    private String code;
    private String token;//验证token
    private String password;
    private String passwordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_by_email);
        // Binding must follow setContentView so the views exist. It also wires the @OnClick
        // handler below.
        ButterKnife.bind(activity);
        init();
    }

    private void init() {
        titleBarText.setText(R.string.find_password_by_email);
    }

    /**
     * A single handler serves all six clickable views.
     */
    @OnClick({R.id.btn_back, R.id.btn_next, R.id.btn_send_auth_code, R.id.btn_submit, R.id.img_btn_visibility, R.id.img_btn_visibility_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_next://验证验证码，通过邮箱
                getTokenByEmail();
                break;
            case R.id.btn_send_auth_code://发送验证邮件
                sendEmailCode();
                break;
            case R.id.btn_submit://完成
                submitResetPassword();
                break;
            case R.id.img_btn_visibility:
                visibilityPassword();
                break;
            case R.id.img_btn_visibility_confirm:
                visibilityPasswordConfirm();
                break;
            default:
                break;
        }
    }

    private void sendEmailCode() {
        if (!checkEmail()) {
            return;
        }
        showProgressDialog();
        // View updates in the callbacks are posted through runOnUiThread so they run on the main
        // thread.
        SignAPI.getInstance().sendEmailCode(email, new VCallback() {
            @Override
            public void onDone(Object object) {
                // 开始倒计时
                authCodeBtn.startCountDown();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        stateText.setText(R.string.auth_code_sent);
                    }
                });
            }

            @Override
            public void onError(int code, final String desc) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // The error text from the callback is shown as is.
                        stateText.setText(desc);
                    }
                });
            }
        });
    }

    /**
     * 通过邮箱申请令牌
     */
    private void getTokenByEmail() {
        // Short-circuit evaluation means an invalid email stops here before the code field is
        // read, so only the email message is shown.
        if (!checkEmail() || !checkAuthCode()) {
            return;
        }
        showProgressDialog();
        SignAPI.getInstance().authTokenByEmail(email, code, new VCallback() {
            @Override
            public void onDone(Object object) {
                JSONObject json = (JSONObject) object;
                // The token is kept and handed to NetAPI before step two appears, so it is in
                // place before submitResetPassword can run. The stored token preference is then
                // removed.
                token = json.optString("token");
                NetAPI.setToken(token);
                VMSPUtil.remove("token");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        stateText.setText(R.string.enter_password);
                        // Step one is hidden for good. The only way out is the back button, which
                        // finishes the screen.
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

    /**
     * 提交修改密码，密码经MD5加密
     */
    private void submitResetPassword() {
        // checkPassword must run first, because checkPasswordConfirm compares against the password
        // field it fills.
        if (!checkPassword() || !checkPasswordConfirm()) {
            return;
        }
        showProgressDialog();
        String md5Pass = VMCryptoUtil.cryptoStr2MD5(password);
        UserAPI.getInstance().changePassword(md5Pass, new VCallback() {
            @Override
            public void onDone(Object object) {
                dismissDialog();
                VToast.show(activity, R.string.password_reset, Toast.LENGTH_SHORT);
                // On success the sign screen opens and this one finishes, so Back does not return
                // to the reset form.
                VNavRouter.goSign(activity);
                onFinish();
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

    private boolean checkEmail() {
        email = emailEdit.getText().toString();
        // The pattern comes from the reg_email string resource and is compiled on each call.
        // matches() requires the whole input to fit, so trailing spaces fail.
        Pattern pattern = Pattern.compile(getString(R.string.reg_email));
        boolean isEmail = pattern.matcher(email).matches();
        if (!isEmail) {
            stateText.setText(R.string.incorrect_email);
            return false;
        }

        return true;
    }

    private boolean checkAuthCode() {
        code = authCodeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            stateText.setText(R.string.enter_auth_code);
            return false;
        }
        return true;
    }

    private boolean checkPassword() {
        password = passwordEdit.getText().toString();
        Pattern pattern = Pattern.compile(getString(R.string.reg_password));
        boolean result = pattern.matcher(password).matches();
        if (!result) {
            stateText.setText(R.string.incorrect_password);
            return false;
        }
        return true;
    }

    private boolean checkPasswordConfirm() {
        passwordConfirm = passwordConfirmEdit.getText().toString();
        // For example, "abc123" and "abc124" fail with the mismatch message. Two empty fields fail
        // with the same message, not a missing-input one.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm) || !passwordConfirm.equals(password)) {
            stateText.setText(R.string.passwords_do_not_match);
            return false;
        }
        return true;
    }

    private void visibilityPassword() {
        // If the text is masked, it switches to HideReturnsTransformationMethod to show plain text
        // and sets the hide icon. Otherwise it masks the text again and sets the show icon.
        if (passwordEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            visibilityBtn.setImageResource(R.drawable.ic_password_hide);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            visibilityBtn.setImageResource(R.drawable.ic_password_show);
        }
    }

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
