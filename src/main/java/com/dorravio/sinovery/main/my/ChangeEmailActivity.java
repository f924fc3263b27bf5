/*
 * Changes the account email to an address the user types. A code is requested for that address,
 * then the address and the code are submitted together. checkEmail reads and validates the input
 * before either request, so each request uses the box's current text, which may differ between
 * sending the code and submitting. The progress dialog and server messages follow the same pattern
 * as the other screens, with results shown in stateText on the UI thread. Success shows the
 * modified message and closes the screen.
 */
package com.dorravio.sinovery.main.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.network.SignAPI;
import com.dorravio.sinovery.network.UserAPI;
import com.dorravio.sinovery.widget.VCallback;
import com.solbetro.develop.library.tools.widget.VMAuthCodeBtn;

import java.util.regex.Pattern;

/**
 * 更换邮箱
 */
public class ChangeEmailActivity extends VActivity {

    @BindView(R.id.text_title_bar) TextView titleBarText;
    @BindView(R.id.text_state) TextView stateText;
    @BindView(R.id.edit_email) EditText emailEdit;
    @BindView(R.id.btn_send_auth_code) VMAuthCodeBtn authCodeBtn;
    @BindView(R.id.edit_auth_code) EditText authCodeEdit;

    /**
     * Both fields are refreshed from the inputs by checkEmail and checkAuthCode just before use,
     * not kept from earlier taps.
     */
    private String email, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);

        ButterKnife.bind(activity);
        init();
    }

    private void init() {
        titleBarText.setText(R.string.change_email);
    }

    private void sendEmailCode() {
        // An address rejected by the pattern stops here with the incorrect-email message, and no
        // code is requested.
        if (!checkEmail()) {
            return;
        }
        showProgressDialog();
        SignAPI.getInstance().sendEmailCode(email, new VCallback() {
            @Override
            public void onDone(Object object) {
                // The resend countdown starts only once the server has accepted the request.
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

    private void changeEmail() {
        // Evaluation stops at the first failure: with an address rejected by the pattern,
        // checkAuthCode does not run, so only the email error shows even if the code box is also
        // empty.
        if (!checkEmail() || !checkAuthCode()) {
            return;
        }
        showProgressDialog();
        UserAPI.getInstance().changeEmail(email, code, new VCallback() {
            @Override
            public void onDone(Object object) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        stateText.setText(R.string.modified);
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


    /**
     * Stores the box text in the email field even when the check fails, then requires a full match
     * against reg_email from resources. On a mismatch it shows the incorrect-email message and
     * returns false.
     */
    private boolean checkEmail() {
        boolean correct = true;
        email = emailEdit.getText().toString();

        Pattern pattern = Pattern.compile(getString(R.string.reg_email));
        boolean isEmail = pattern.matcher(email).matches();
        if (!isEmail) {
            stateText.setText(R.string.incorrect_email);
            correct = false;
        }


        return correct;
    }

    /**
     * An empty code box shows the enter-code prompt; any non-empty text is left for the server to
     * judge.
     */
    private boolean checkAuthCode() {
        boolean correct = true;
        code = authCodeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            stateText.setText(R.string.enter_auth_code);
            correct = false;
        }
        return correct;
    }

    @OnClick({R.id.btn_back, R.id.btn_send_auth_code, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_send_auth_code:
                sendEmailCode();
                break;
            case R.id.btn_submit:
                changeEmail();
                break;
        }
    }
}
