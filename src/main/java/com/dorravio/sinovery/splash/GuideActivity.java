/*
 * Shows the first-run guide: four full-screen images are paged through a ViewPager fed by
 * GuideAdapter. The enter button appears only while the last page is selected. Tapping enter or
 * skip stores isFirstRun as false, which is the flag SplashActivity checks before routing here,
 * and then opens the main screen.
 */
package com.dorravio.sinovery.splash;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.router.VNavRouter;
import com.solbetro.develop.library.tools.utils.VMSPUtil;

/**
 * splash guide.
 */

public class GuideActivity extends VActivity{

    /**
     * Both views are null until ButterKnife.bind in onCreate fills them.
     */
    @BindView(R.id.view_pager)      ViewPager viewPager;
    @BindView(R.id.btn_go)          Button    goBtn;

    private GuideAdapter adapter; // view pager adapter
    private int[]        resIds;  // splash guide image id.


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_guide);
        // Must come after setContentView, because binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(activity);
        init();
    }

    private void init(){
        // The label is the "enter" string followed directly by the app name.
        goBtn.setText(getString(R.string.enter) + getString(R.string.app_name));

        resIds = new int[]{
                R.drawable.img_guide_1,
                R.drawable.img_guide_2,
                R.drawable.img_guide_3,
                R.drawable.img_guide_4};
        adapter = new GuideAdapter(activity, resIds);
        // A limit of 4 is at least the page count, so all four guide pages are kept alive once
        // created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        setPageListener();
    }

    private void setPageListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

            }

            @Override
            public void onPageSelected(int position){
                // The last index is resIds.length - 1, which is 3 for four images; landing on page
                // 3 shows the button, and swiping back to any earlier page hides it again.
                if(position == resIds.length - 1){
                    goBtn.setVisibility(View.VISIBLE);
                }else{
                    goBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state){

            }
        });
    }

    /**
     * Enter and skip share this handler, so both end the guide the same way.
     */
    @OnClick({R.id.btn_go, R.id.btn_skip})
    public void onClick(){
        // With false stored, the next launch goes straight to the splash ad flow.
        VMSPUtil.put("isFirstRun", false);
        VNavRouter.goMain(activity);
    }
}
