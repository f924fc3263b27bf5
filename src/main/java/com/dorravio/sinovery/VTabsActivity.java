package com.dorravio.sinovery;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Base of the screens of fragments under tabs: a title bar, the tabs and the shown tab's fragment.
 * Only the shown tab is added; the others are added, and load, when first picked.
 */
public abstract class VTabsActivity extends VActivity {

    @BindView(R.id.text_title_bar) TextView titleBarView;
    @BindView(R.id.tab_layout) TabLayout tabLayout;

    private VFragment[] fragments;
    private FragmentManager fragmentManager;
    private int currentTabIndex = 0;

    /**
     * Shows the title, and one tab per fragment, titled by the given strings.
     */
    protected void initTabs(String title, VFragment[] tabFragments, int... tabTitles) {
        setContentView(R.layout.activity_tabs);
        ButterKnife.bind(activity);
        titleBarView.setText(title);

        fragments = tabFragments;
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().add(R.id.fragment_container, fragments[0]).commit();

        for (int tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }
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
