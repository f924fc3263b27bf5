/*
 * Lets the user choose how to recover a password: the phone and email buttons open the matching
 * reset screens through VNavRouter, and the back button closes this page.
 */
package com.dorravio.sinovery.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.router.VNavRouter;

/**
 * 忘记密码页
 */
public class ForgetPasswordActivity extends VActivity {

    @BindView(R.id.text_title_bar)
    TextView titleBarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Binding comes after setContentView, so titleBarText exists when its text is set just
        // below.
        ButterKnife.bind(activity);

        titleBarText.setText(R.string.forget_password);
    }

    @OnClick({R.id.btn_back, R.id.btn_phone, R.id.btn_email})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_phone:
                VNavRouter.goFindPasswordByPhone(activity);
                break;
            case R.id.btn_email:
                VNavRouter.goFindPasswordByEmail(activity);
                break;
        }
    }
}
