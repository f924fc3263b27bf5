/*
 * Drives a two-step phone sign-up. The first step validates the phone number, requests an SMS code
 * and checks it with the server. The second step validates and confirms a password and submits the
 * account. Clicks routed through onClick call the step methods, which read the edit fields into
 * the phone, nation, code and password fields, so the submit step relies on values left there by
 * the first step. Server replies arrive through VCallback; on success the returned token and user
 * ID are stored, push tags and alias are set, and the main page opens.
 */
package com.dorravio.sinovery.sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.solbetro.develop.library.tools.utils.VMLog;
import com.solbetro.develop.library.tools.utils.VMSPUtil;
import com.solbetro.develop.library.tools.widget.VMAuthCodeBtn;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Sign up Fragment
 */

public class SignUpFragment extends VFragment {

    @BindView(R.id.layout_first)
    LinearLayout firstLayout;
    @BindView(R.id.edit_phone)
    EditText phoneEdit;
    @BindView(R.id.edit_auth_code)
    EditText authCodeEdit;
    @BindView(R.id.btn_send_auth_code)
    VMAuthCodeBtn authCodeBtn;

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

    @BindView(R.id.text_state)
    TextView stateText;
    @BindView(R.id.btn_next)
    Button nextBtn;
    @BindView(R.id.btn_submit)
    Button submitBtn;

    /**
     * Set by checkPhone from the edit field on every send or next click; submitSignUp reuses the
     * last value without checking it again.
     */
    private String phone;
    // "1" for a Chinese phone number, "2" otherwise
    private String nation = "1";
    /**
     * Holds the typed auth code after checkAuthCode, then is overwritten with the "code" value
     * from the server's check reply; that server value, not the typed one, is what submitSignUp
     * sends.
     */
    private String code;

    /**
     * Both password fields are read again from the edit fields each time submit is pressed.
     */
    private String password;
    private String passwordConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VMLog.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VMLog.d("onActivityCreated");
        // Pretreatment
        init();
    }

    private void init() {

    }

    @OnClick({R.id.btn_send_auth_code, R.id.btn_next, R.id.btn_submit, R.id.text_agreement, R.id.img_btn_visibility, R.id.img_btn_visibility_confirm})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_auth_code:
                // Send SMS verification code
                sendSMSCode();
                break;
            case R.id.btn_next:
                // Verify SMS verification code
                checkSMSCode();
                break;
            // The submit button becomes visible only after checkSMSCode succeeds, so by then phone
            // and the server's code are already set.
            case R.id.btn_submit:
                // Submit registration
                submitSignUp();
                break;
            case R.id.text_agreement:
                // Open agreement page
                VNavRouter.goOurTerms(activity);
                break;
            case R.id.img_btn_visibility:
                // Display or hide password
                visibilityPassword();
                break;
            case R.id.img_btn_visibility_confirm:
                // Display or hide confirm password
                visibilityPasswordConfirm();
                break;
        }
    }

    /**
     * Send SMS verification code
     */
    private void sendSMSCode() {
        // An invalid number shows the error text and sends nothing; a valid one also sets nation,
        // which is sent to the server with the number.
        if (!checkPhone()) {
            return;
        }

        // show progress
        showProgressDialog();
        // On both success and error the dialog is dismissed and the status text set inside
        // runOnUiThread; on error the server's description becomes the status text.
        SignAPI.getInstance().sendSMSCode(phone, nation, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Start count
                authCodeBtn.startCountDown();
                // Set status
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        stateText.setText(R.string.auth_code_sent);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                // Set status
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
     * Verification code
     */
    private void checkSMSCode() {
        // Short-circuit order matters: checkPhone runs first and refreshes phone, so when the
        // number is invalid checkAuthCode is not reached and no request is made.
        if (!checkPhone() || !checkAuthCode()) {
            return;
        }
        // show progress dialog
        showProgressDialog();
        SignAPI.getInstance().checkSMSCode(phone, code, new VCallback() {
            @Override
            public void onDone(Object object) {
                // The success payload is cast to a JSONObject; optString gives an empty string if
                // "code" is absent, and that empty value would then be sent at submit.
                JSONObject json = (JSONObject) object;
                // Get the returned code
                code = json.optString("code");

                // Set status
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        stateText.setText(R.string.enter_password);
                        // Hiding the first layout and the next button moves the user to the
                        // password step, so the SMS check cannot be run again from this screen.
                        firstLayout.setVisibility(View.GONE);
                        nextBtn.setVisibility(View.GONE);
                        secondLayout.setVisibility(View.VISIBLE);
                        submitBtn.setVisibility(View.VISIBLE);
                    }
                });
            }

            // The callback's code parameter shadows the code field, so this branch leaves the
            // stored code untouched.
            @Override
            public void onError(int code, String desc) {
                // Set status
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
     * Submit registration
     */
    private void submitSignUp() {
        // checkPassword runs first and stores password, which checkPasswordConfirm then compares
        // against; in the other order the comparison would use a stale password.
        if (!checkPassword() || !checkPasswordConfirm()) {
            return;
        }
        // show progress dialog
        showProgressDialog();

        // MD5 encryption
        String md5Pass = VMCryptoUtil.cryptoStr2MD5(password);
        // Only the MD5 digest is passed on; phone and code come from the first step.
        SignAPI.getInstance().signUp(phone, md5Pass, code, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Close dialog
                dismissDialog();
                // Resolve the returned information
                UserModel user = VGson.parseUser(object.toString());
                // The resumePush must be used to set the pushStopped false
                MyPushManager.getInstance().resumePush();
                // Set JPush tag
                MyPushManager.getInstance().setTags();
                // Set JPush alias
                MyPushManager.getInstance().setAlias(String.valueOf(user.userId));
                // Storage token, user ID, sign type
                VMSPUtil.put("token", user.token);
                VMSPUtil.put("userId", user.userId);
                // signType 0 marks a phone-number account; the third-party flow stores its
                // platform type code under the same key.
                VMSPUtil.put("signType", 0);
                // Set token for network authentication
                NetAPI.setToken(user.token);
                // Page redirection
                VNavRouter.goMain(activity);
            }

            @Override
            public void onError(int code, String desc) {
                // Set status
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
     * Verify the phone number
     */
    private boolean checkPhone() {
        // Both patterns come from string resources and matches() requires the whole string to fit.
        // A number matching both counts as zh and gets nation "1"; a number matching only the en
        // pattern gets "2".
        phone = phoneEdit.getText().toString();
        Pattern pattern = Pattern.compile(getString(R.string.reg_zh_phone));
        boolean zhState = pattern.matcher(phone).matches();
        pattern = Pattern.compile(getString(R.string.reg_en_phone));
        boolean enState = pattern.matcher(phone).matches();
        if (!zhState && !enState) {
            stateText.setText(R.string.incorrect_mobile_number);
            return false;
        } else {
            if (zhState) {
                nation = "1";
            } else {
                nation = "2";
            }
            return true;
        }
    }

    /**
     * Validation verification code
     */
    private boolean checkAuthCode() {
        // Only emptiness is checked here; the server decides whether the code is correct.
        code = authCodeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            stateText.setText(R.string.enter_auth_code);
            return false;
        }
        return true;
    }

    /**
     * Validation password
     */
    private boolean checkPassword() {
        // The pattern comes from resources and must match the whole password; on failure the error
        // text is shown and the confirm check is skipped.
        password = passwordEdit.getText().toString();
        Pattern pattern = Pattern.compile(getString(R.string.reg_password));
        boolean state = pattern.matcher(password).matches();
        if (!state) {
            stateText.setText(R.string.incorrect_password);
            return false;
        }
        return true;
    }

    /**
     * Validation confirm password
     */
    private boolean checkPasswordConfirm() {
        passwordConfirm = passwordConfirmEdit.getText().toString();
        // Both strings must be non-empty and equal; for example "abc1" against "abc2" fails with
        // the mismatch message.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm) || !passwordConfirm.equals(password)) {
            stateText.setText(R.string.passwords_do_not_match);
            return false;
        }
        return true;
    }

    /**
     * Set password visibility
     */
    private void visibilityPassword() {
        // Toggles by comparing against the shared PasswordTransformationMethod instance. Masked
        // text becomes readable through HideReturnsTransformationMethod and the icon switches to
        // the hide image; otherwise masking is restored with the show image.
        if (passwordEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            visibilityBtn.setImageResource(R.drawable.ic_password_hide);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            visibilityBtn.setImageResource(R.drawable.ic_password_show);
        }
    }

    /**
     * Set password confirm visibility
     */
    private void visibilityPasswordConfirm() {
        // Same toggle as visibilityPassword, applied to the confirm field and its own icon, so
        // each field's visibility is tracked separately.
        if (passwordConfirmEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            passwordConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmVisibilityBtn.setImageResource(R.drawable.ic_password_hide);
        } else {
            passwordConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmVisibilityBtn.setImageResource(R.drawable.ic_password_show);
        }
    }
}
