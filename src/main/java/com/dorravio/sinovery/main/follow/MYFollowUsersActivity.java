/*
 * Hosts the followed-users list in a screen with a title bar and a back button. onCreate sets the
 * layout, binds the views and sets the title, then makes sure fragment_container holds a
 * MYFollowUsersFragment. That fragment loads and pages its own data.
 */
package com.dorravio.sinovery.main.follow;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;

/**
 * 我关注的用户
 */
public class MYFollowUsersActivity extends VActivity {
    @BindView(R.id.text_title_bar)
    TextView titleBarText;

    private MYFollowUsersFragment usersFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_users);
        ButterKnife.bind(activity);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        titleBarText.setText(R.string.my_follows);

        initFragment();
    }

    /**
     * 初始化 Fragment
     */
    private void initFragment() {
        // Added on the first onCreate; after a recreation the fragment manager has restored it.
        // The fragment starts its own data load from its lifecycle callbacks.
        fragmentManager = getFragmentManager();
        usersFragment = (MYFollowUsersFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if (usersFragment != null) {
            return;
        }
        usersFragment = new MYFollowUsersFragment();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_container, usersFragment);
        // Adds the new fragment and shows it in the same transaction; commit schedules the change
        // rather than applying it at once.
        ft.show(usersFragment);
        ft.commit();
    }

    @OnClick({R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // The back button is the one bound click; closing is left to onFinish from
                // VActivity.
                onFinish();
                break;
            default:
                break;
        }
    }
}
