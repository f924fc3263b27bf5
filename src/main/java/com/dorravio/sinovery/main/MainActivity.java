/*
 * Hosts the four main tab pages and a right-side drawer holding the channel type picker. Tab pages
 * are created or recovered in initFragment, stacked in one container, and switched by hiding and
 * showing them, with currentIndex tracking the visible page and its highlighted nav button. The
 * drawer stays locked closed except while it is opened through openChannelType; filterChannelType
 * closes and relocks it and passes the chosen ids to the home page. On create and on each resume,
 * a signed-in user whose stored profile flag is not set is checked against the server, and the
 * result is saved.
 */
package com.dorravio.sinovery.main;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.VError;
import com.dorravio.sinovery.VFragment;
import com.dorravio.sinovery.jpush.MyPushManager;
import com.dorravio.sinovery.main.follow.FollowFragment;
import com.dorravio.sinovery.main.home.HomeFragment;
import com.dorravio.sinovery.main.msg.MsgFragment;
import com.dorravio.sinovery.main.my.MYFragment;
import com.dorravio.sinovery.network.TopicAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.widget.VCallback;
import com.nineoldandroids.view.ViewHelper;
import com.solbetro.develop.library.tools.utils.VMLog;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

import java.util.List;

public class MainActivity extends VActivity {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.view_dot_msg)
    View dotMsgView;

    /**
     * 底部导航按钮
     */
    private ImageView[] navBtns;
    /**
     * 底部导航页面
     */
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private FollowFragment followFragment;
    private MsgFragment msgFragment;
    private MYFragment myFragment;
    private ChannelTypeFragment channelTypeFragment;

    private VFragment[] fragments;

    /**
     * Index into fragments and navBtns of the visible tab; 0 is home, matching the page
     * initFragment shows.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(activity);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        fragmentManager = getFragmentManager();

        if (!isSign()) {
            MyPushManager.getInstance().stopPush();
        }

        initDrawer();
        initFragment();
        initNav();
        checkUserIntegrity();
    }

    private void initDrawer() {
        // The picker is declared in the layout rather than added here, so it is looked up by id;
        // openChannelType and filterChannelType depend on this lookup succeeding.
        channelTypeFragment = (ChannelTypeFragment) fragmentManager.findFragmentById(R.id.fragment_right_menu);

        //去除半透明遮罩
        drawerLayout.setScrimColor(getResources().getColor(R.color.transparent));
        //菜单不可右滑
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //获取主视图
                View contentView = drawerLayout.getChildAt(0);
                // slideOffset runs from 0 when closed to 1 when open. At 0.5, scale is 0.5 and
                // rightScale is 0.9; fully open gives 0.8, so the page shrinks to 80% while
                // shifting left by the drawer's width times the offset.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                //右侧侧滑
                ViewHelper.setTranslationX(contentView, -drawerView.getMeasuredWidth() * slideOffset);
                // Putting the pivot at the right edge, centred vertically, keeps the shrinking
                // page against the drawer.
                ViewHelper.setPivotX(contentView, contentView.getMeasuredWidth());
                ViewHelper.setPivotY(contentView, contentView.getMeasuredHeight() / 2);
                contentView.invalidate();
                ViewHelper.setScaleX(contentView, rightScale);
                ViewHelper.setScaleY(contentView, rightScale);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                //菜单关闭回后不可右滑
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * The ids are set first so the picker reloads with them marked. Unlocking lets the user swipe
     * the open drawer shut, and onDrawerClosed locks it again.
     */
    public void openChannelType(List<String> selectedIds) {
        channelTypeFragment.setSelectedIds(selectedIds);
        drawerLayout.openDrawer(Gravity.RIGHT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    /**
     * The list received here is the picker's own selected-id list and is passed on without
     * copying.
     */
    public void filterChannelType(List<String> selectedIds) {
        drawerLayout.closeDrawer(Gravity.RIGHT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        homeFragment.setFilterIds(selectedIds);
    }

    /**
     * 初始化以及导航
     */
    private void initFragment() {
        // After a recreation the fragment manager has restored the pages under their tags; they
        // are used again, and fragments are created only when missing.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("0");
        followFragment = (FollowFragment) fragmentManager.findFragmentByTag("1");
        msgFragment = (MsgFragment) fragmentManager.findFragmentByTag("2");
        myFragment = (MYFragment) fragmentManager.findFragmentByTag("3");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (followFragment == null) {
            followFragment = new FollowFragment();
        }
        if (msgFragment == null) {
            msgFragment = new MsgFragment();
        }
        if (myFragment == null) {
            myFragment = new MYFragment();
        }

        fragments = new VFragment[]{
                homeFragment, followFragment, msgFragment, myFragment};

        // All four are added in one transaction, tagged by tab index, unless restored; only home
        // is shown, matching the starting currentIndex of 0.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Home being added stands for all four pages, because this transaction adds them together.
        if (!homeFragment.isAdded()) {
            ft.add(R.id.fragment_container, homeFragment, "0");
            ft.add(R.id.fragment_container, followFragment, "1");
            ft.add(R.id.fragment_container, msgFragment, "2");
            ft.add(R.id.fragment_container, myFragment, "3");
        }
        // 隐藏其它fragment
        ft.hide(followFragment);
        ft.hide(msgFragment);
        ft.hide(myFragment);
        // 显示第一个默认显示
        ft.show(homeFragment);

        ft.commit();

    }

    @SuppressLint("WrongViewCast")
    private void initNav() {
        navBtns = new ImageView[5];
        navBtns[0] = findViewById(R.id.img_home);
        navBtns[1] = findViewById(R.id.img_follow);
        navBtns[2] = findViewById(R.id.img_msg);
        navBtns[3] = findViewById(R.id.img_me);

        // Highlights the button for the starting tab.
        navBtns[currentIndex].setSelected(true);
    }

    private void checkUserIntegrity() {
        // Runs only when signed in and isUserInfoIntegrity() returns false, so a stored true stops
        // further checks.
        if (isSign() && !isUserInfoIntegrity()) {
            TopicAPI.getInstance().checkUserIntegrity(new VCallback() {
                @Override
                public void onDone(Object object) {
                    VMLog.i("用户信息完善，不需要做处理");
                    VMSPUtil.put("isUserInfoIntegrity", true);
                }

                @Override
                public void onError(int code, String desc) {
                    // An incomplete profile stores false, and the not-following error counts as
                    // complete and stores true; any other error leaves the stored value as it was.
                    if (code == VError.ERROR_USER_INFO_IMPERFECT) {
                        VMSPUtil.put("isUserInfoIntegrity", false);
                    } else if (code == VError.ERROR_USER_NOT_FOLLOW) {
                        VMSPUtil.put("isUserInfoIntegrity", true);
                    }
                }
            });
        }
    }

    public void updateDotMsg(boolean hasDotMsg) {
        if (hasDotMsg) {
            dotMsgView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden dot takes no space.
            dotMsgView.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.layout_nav_home, R.id.layout_nav_follow, R.id.layout_nav_publish, R.id.layout_nav_msg, R.id.layout_nav_me})
    void onClick(View v) {

        // Stays 0 if the id matches no case.
        int index = 0;
        switch (v.getId()) {
            case R.id.layout_nav_home: {
                index = 0;
                break;
            }
            case R.id.layout_nav_follow: {
                index = 1;
                // The follow page is refreshed on every tap of its button, before the sign-in
                // check, even when it is already showing.
                followFragment.refreshUI();
                break;
            }
            case R.id.layout_nav_publish: {
                if (!isSignDialog()) {
                    return;
                }
                // Publish opens another screen instead of a tab. Setting index to currentIndex
                // makes the equality check below return, so the tab state is left untouched.
                index = currentIndex;
                VNavRouter.goPublish(activity);
                break;
            }
            case R.id.layout_nav_msg: {
                index = 2;
                break;
            }
            case R.id.layout_nav_me: {
                index = 3;
                break;
            }
        }
        if (currentIndex == index) {
            return;
        } else if (index == 1 || index == 2) {
            if (!isSignDialog()) {
                return;
            }
        }

        navBtns[currentIndex].setSelected(false);
        navBtns[index].setSelected(true);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Pages are normally already added by initFragment; this adds one, without a tag, only if
        // it is not.
        if (!fragments[index].isAdded()) {
            ft.add(R.id.fragment_container, fragments[index]);
        }
        ft.hide(fragments[currentIndex]);
        ft.show(fragments[index]);

        ft.commit();
        // Updated after the transaction is built, so the hide above targets the previously shown
        // tab.
        currentIndex = index;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkUserIntegrity();
    }

    @Override
    public void onBackPressed() {
        // Back routes to home through VNavRouter and does not call the superclass, so the default
        // back handling is skipped.
        VNavRouter.goHome(activity);
    }
}
