/*
 * Hosts sign-in and sign-up as two fragments in one container and switches between them with hide
 * and show rather than replace, so a hidden fragment keeps its views and any typed text. Both
 * fragments are added when the activity is created, with sign-up hidden. Each tab button then sets
 * its underline visible, sets the other invisible and swaps which fragment is shown.
 */
package com.dorravio.sinovery.sign;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;

/**
 * 登录/注册页
 */
public class SignActivity extends VActivity {

    @BindView(R.id.view_sign_in_underline)
    View signInUnderline;

    @BindView(R.id.view_sign_up_underline)
    View signUpUnderline;

    /**
     * Created once in initFragment and reused for every tab switch.
     */
    private SignInFragment signInFragment;
    private SignUpFragment signUpFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        ButterKnife.bind(activity);

        initFragment();
    }

    private void initFragment() {
        signInFragment = new SignInFragment();
        signUpFragment = new SignUpFragment();

        fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_container, signInFragment);
        ft.add(R.id.fragment_container, signUpFragment);
        // Only sign-in is visible after the first commit, even though both fragments sit in the
        // same container.
        ft.hide(signUpFragment);
        ft.show(signInFragment);
        ft.commit();
    }

    @OnClick({R.id.btn_back, R.id.btn_sign_in, R.id.btn_sign_up})
    void onClick(View view){
        switch (view.getId()){
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_sign_in:
                showSignIn();
                break;
            case R.id.btn_sign_up:
                showSignUp();
                break;
        }
    }


    private void showSignIn() {
        signInUnderline.setVisibility(View.VISIBLE);
        signUpUnderline.setVisibility(View.INVISIBLE);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The isAdded check keeps the same fragment instance from being added to the container a
        // second time.
        if (!signInFragment.isAdded()){
            ft.add(R.id.fragment_container, signInFragment);
        }
        ft.hide(signUpFragment);
        ft.show(signInFragment);
        ft.commit();
    }

    private void showSignUp() {
        signInUnderline.setVisibility(View.INVISIBLE);
        signUpUnderline.setVisibility(View.VISIBLE);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!signUpFragment.isAdded()){
            ft.add(R.id.fragment_container, signUpFragment);
        }
        ft.hide(signInFragment);
        ft.show(signUpFragment);
        ft.commit();
    }
}
