/*
 * Lets the user confirm an email address handed in by the previous screen. It asks the server to
 * mail a code to that address, then submits the typed code to change the account email. The
 * address arrives as arg0 of the router's parcelable params during init and is never edited here,
 * so sendEmailCode and authEmail both use that same value. Each request shows a progress dialog,
 * and its callbacks return to the UI thread to dismiss the dialog and write the outcome into the
 * state text. On success the router moves to its next screen.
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
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.widget.VCallback;
import com.solbetro.develop.library.tools.widget.VMAuthCodeBtn;

/**
 * Description 授权邮箱
 */
public class AuthEmailActivity extends VActivity {

    @BindView(R.id.text_title_bar) TextView titleBarText;

    @BindView(R.id.text_state) TextView stateText;
    @BindView(R.id.btn_send_auth_code) VMAuthCodeBtn authCodeBtn;
    @BindView(R.id.edit_auth_code) EditText authCodeEdit;

    /**
     * email is fixed once by init from the params; code is refreshed from the input box by
     * checkAuthCode just before each submit.
     */
    private String email, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_phone_or_email);

        // Binding has to come before init, because init writes to the bound title view.
        ButterKnife.bind(activity);
        init();
    }

    private void init() {
        titleBarText.setText(R.string.auth_email);

        VParams params = VNavRouter.getParcelableExtra(activity);
        email = params.arg0;
    }

    @OnClick({R.id.btn_back, R.id.btn_send_auth_code, R.id.btn_auth})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_send_auth_code:
                sendEmailCode();
                break;
            case R.id.btn_auth:
                authEmail();
                break;
        }
    }

    private void sendEmailCode() {
        showProgressDialog();
        SignAPI.getInstance().sendEmailCode(email, new VCallback() {
            @Override
            public void onDone(Object object) {
                // Once the server accepts the request, the resend countdown starts on the code
                // button.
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

    /**
     * The request goes out only when a code has been typed; the code's correctness is left to the
     * server, whose error text lands in stateText.
     */
    private void authEmail() {
        if (!checkAuthCode()) {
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
                        VNavRouter.next(activity);
                    }
                });
            }

            // Inside this callback, code names the error code parameter, not the field of the same
            // name.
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
     * As a side effect, stores the box text in the code field so authEmail can pass it on. An
     * empty box shows the enter-code prompt and returns false; no format check is made.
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

}
