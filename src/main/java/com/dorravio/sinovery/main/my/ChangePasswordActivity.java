/*
 * Sets a new account password from two matching entries. On submit, the first entry is validated
 * against a resource pattern, and the second must be non-empty and equal to it. Only then is the
 * hashed password sent to the server. Two buttons toggle masking of each box independently.
 * Success shows a toast and closes the screen, and server errors appear in stateText.
 */
package com.dorravio.sinovery.main.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;
import com.solbetro.develop.library.tools.utils.VMCryptoUtil;

import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends VActivity {

    @BindView(R.id.text_title_bar) TextView titleBarText;
    @BindView(R.id.text_state) TextView stateText;
    @BindView(R.id.edit_password) EditText passwordEdit;
    @BindView(R.id.img_btn_visibility) ImageButton visibilityBtn;
    @BindView(R.id.edit_password_confirm) EditText passwordConfirmEdit;
    @BindView(R.id.img_btn_visibility_confirm) ImageButton confirmVisibilityBtn;
    @BindView(R.id.btn_submit) Button submitBtn;

    /**
     * password is set at the start of submitChangePassword; passwordConfirm is set by
     * checkPasswordConfirm.
     */
    private String password, passwordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        ButterKnife.bind(activity);
        init();
    }

    private void init() {
        titleBarText.setText(R.string.change_password);
    }

    @OnClick({R.id.btn_back, R.id.img_btn_visibility, R.id.img_btn_visibility_confirm, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.img_btn_visibility:
                visibilityPassword();
                break;
            case R.id.img_btn_visibility_confirm:
                visibilityPasswordConfirm();
                break;
            case R.id.btn_submit:
                submitChangePassword();
                break;
        }
    }

    private void submitChangePassword() {
        // Must be assigned before checkPasswordConfirm runs, because that method compares against
        // this field.
        password = passwordEdit.getText().toString();
        // A pattern failure shows the incorrect-password message and skips the match check, so
        // only one message appears at a time.
        if (!checkPassword(password) || !checkPasswordConfirm()) {
            return;
        }

        showProgressDialog();
        // Only the digest from cryptoStr2MD5 is sent, never the typed text.
        String md5Pass = VMCryptoUtil.cryptoStr2MD5(password);
        UserAPI.getInstance().changePassword(md5Pass, new VCallback() {
            @Override
            public void onDone(Object object) {
                dismissDialog();
                VToast.show(activity, R.string.password_reset, Toast.LENGTH_SHORT);
                onFinish();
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
     * 检测密码合法性
     */
    private boolean checkPassword(String password) {
        boolean correct = true;
        Pattern pattern = Pattern.compile(getString(R.string.reg_password));
        boolean result = pattern.matcher(password).matches();
        if (!result) {
            stateText.setText(R.string.incorrect_password);
            correct = false;
        }
        return correct;
    }

    /**
     * 检测密码确认合法性
     */
    private boolean checkPasswordConfirm() {
        // Fails when either box is empty or when the two texts differ, and the comparison is
        // case-sensitive. For example, "abc123" against "abc124" shows passwords_do_not_match,
        // while two identical non-empty strings pass.
        boolean correct = true;
        passwordConfirm = passwordConfirmEdit.getText().toString();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm) || !passwordConfirm.equals(password)) {
            stateText.setText(R.string.passwords_do_not_match);
            correct = false;
        }
        return correct;
    }

    /**
     * 控制密码显示 隐藏
     */
    private void visibilityPassword() {
        // If the box is masked with the shared instance, it is unmasked and gets the hide icon;
        // otherwise it is masked again with the show icon.
        if (passwordEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            visibilityBtn.setImageResource(R.drawable.ic_password_hide);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            visibilityBtn.setImageResource(R.drawable.ic_password_show);
        }
    }

    /**
     * 控制密码确认显示 隐藏
     */
    private void visibilityPasswordConfirm() {
        // Same toggle as visibilityPassword, but for the confirm box and its own button, so the
        // two boxes can be in different states.
        if (passwordConfirmEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            passwordConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmVisibilityBtn.setImageResource(R.drawable.ic_password_hide);
        } else {
            passwordConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmVisibilityBtn.setImageResource(R.drawable.ic_password_show);
        }
    }
}
