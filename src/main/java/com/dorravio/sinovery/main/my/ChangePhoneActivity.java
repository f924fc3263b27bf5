/*
 * Lets the user replace the account's mobile number in two steps: ask for an SMS code for the
 * typed number, then submit the number with that code. Both button paths run checkPhone first,
 * which copies the phone box into the phone field and picks nation. The network callbacks then
 * hide the progress dialog and write the result into stateText on the UI thread. Validation
 * messages and server errors all appear on that same stateText line.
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
 * 修改手机号码界面
 */
public class ChangePhoneActivity extends VActivity {

    @BindView(R.id.btn_send_auth_code) VMAuthCodeBtn authCodeBtn;

    @BindView(R.id.text_state) TextView stateText;
    @BindView(R.id.text_title_bar) TextView titleBarText;
    @BindView(R.id.edit_phone) EditText phoneEdit;
    @BindView(R.id.edit_auth_code) EditText authCodeEdit;

    /**
     * Filled in by checkPhone and checkAuthCode each time they run, so they hold the box contents
     * from the most recent check.
     */
    private String phone, code, nation;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(activity);
        init();
    }

    private void init(){
        titleBarText.setText(R.string.change_phone);
    }

    private void sendSMSCode(){
        if (checkPhone()){
            showProgressDialog();
            // The nation chosen by checkPhone goes with the request. The send button's countdown
            // starts only after the server reports success, so a failed send leaves the button
            // ready for another try.
            SignAPI.getInstance().sendSMSCode(phone, nation, new VCallback(){
                @Override public void onDone(Object object) {
                    authCodeBtn.startCountDown();
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissDialog();
                            stateText.setText(R.string.auth_code_sent);
                        }
                    });
                }

                // The code parameter hides the code field here; only desc is shown to the user.
                @Override public void onError(int code, final String desc) {
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissDialog();
                            stateText.setText(desc);
                        }
                    });
                }
            });
        }
    }

    private void changePhone(){
        // The && stops at a bad phone, so the auth code box is not read and stateText keeps the
        // phone error instead of the code error.
        if (checkPhone() && checkAuthCode()){
            showProgressDialog();
            UserAPI.getInstance().changePhone(phone, code, new VCallback() {
                @Override public void onDone(Object object) {
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissDialog();
                            stateText.setText(R.string.modified);
                        }
                    });
                }

                @Override public void onError(int code, final String desc) {
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            dismissDialog();
                            stateText.setText(desc);
                        }
                    });
                }
            });
        }
    }

    private boolean checkPhone(){
        boolean result = false;
        phone = phoneEdit.getText().toString();

        // Eleven digits: a three-digit prefix from the listed groups plus eight more. For example,
        // 13812345678 matches as 138 + 12345678, while 15412345678 fails because 15 may not be
        // followed by 4.
        String zhReg = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[57]))\\d{8}$";
        Pattern p = Pattern.compile(zhReg);
        boolean zh = p.matcher(phone).matches();

        // Ten digits starting with 04, for example 0412345678. matches() already requires the
        // whole string to match, so the trailing $ changes nothing.
        String auReg = "[0][4][0-9]{8}$";
        p = Pattern.compile(auReg);
        boolean au = p.matcher(phone).matches();

        // The first pattern starts with 1 and the second with 0, so at most one can match. nation
        // is "1" when the first matches and "2" when the second does.
        if (!zh && !au){
            stateText.setText(R.string.incorrect_mobile_number);
        }else {
            result = true;
            if (zh) {
                nation = "1";
            } else {
                nation = "2";
            }
        }
        return result;
    }

    private boolean checkAuthCode(){
        boolean result = false;
        code = authCodeEdit.getText().toString();
        // Only emptiness is tested, so any non-empty text, even a single space, passes.
        if (TextUtils.isEmpty(code)){
            stateText.setText(R.string.enter_auth_code);
        }else {
            result = true;
        }
        return result;
    }

    @OnClick({R.id.btn_back, R.id.btn_send_auth_code, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_send_auth_code:
                sendSMSCode();
                break;
            case R.id.btn_submit:
                changePhone();
                break;
            default:
                break;
        }
    }
}
