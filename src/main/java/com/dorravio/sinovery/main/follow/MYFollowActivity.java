package com.dorravio.sinovery.main.follow;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.VFragment;

/**
 * 我的关注：the followed topics and the followed channels, one tab each.
 */
public class MYFollowActivity extends VActivity {

    @BindView(R.id.text_title_bar) TextView titleBarView;
    @BindView(R.id.tab_layout) TabLayout tabLayout;

    private VFragment[] fragments;
    private FragmentManager fragmentManager;
    private int currentTabIndex = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        ButterKnife.bind(activity);

        init();
    }

    private void init() {
        titleBarView.setText(R.string.my_follows);

        // Only the shown tab is added; the other is added, and loads, when first picked.
        fragments = new VFragment[] {new MYFollowTopicsFragment(), new MYFollowChannelsFragment()};
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().add(R.id.fragment_container, fragments[0]).commit();

        tabLayout.addTab(tabLayout.newTab().setText(R.string.topic));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.channel));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                changeFragment(tab.getPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void changeFragment(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragments[index].isAdded()) {
            ft.add(R.id.fragment_container, fragments[index]);
        }
        ft.hide(fragments[currentTabIndex]);
        ft.show(fragments[index]);
        ft.commit();
        currentTabIndex = index;
    }

    @OnClick(R.id.btn_back) public void onClick(View view) {
        onFinish();
    }
}
