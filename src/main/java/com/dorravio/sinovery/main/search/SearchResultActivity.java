package com.dorravio.sinovery.main.search;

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
import com.dorravio.sinovery.router.VNavRouter;

/**
 * 搜索结果：topics, channels and users found for the word in arg0, one tab each.
 */
public class SearchResultActivity extends VActivity {

    @BindView(R.id.text_title_bar) TextView titleBarView;
    @BindView(R.id.tab_layout) TabLayout tabLayout;

    private VFragment[] fragments;
    private FragmentManager fragmentManager;
    private int currentTabIndex = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(activity);

        init();
    }

    private void init() {
        String word = VNavRouter.getParcelableExtra(activity).arg0;
        titleBarView.setText(word);

        // Only the shown tab is added; the others are added, and search, when first picked.
        fragments = new VFragment[] {SearchTopicsFragment.newInstance(word),
                SearchChannelsFragment.newInstance(word), SearchUsersFragment.newInstance(word)};
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().add(R.id.fragment_container, fragments[0]).commit();

        tabLayout.addTab(tabLayout.newTab().setText(R.string.topic));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.channel));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.user));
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
