/*
 * Shows one image in a PhotoView taken from the navigation parameters: onCreate inflates the
 * layout, binds views and then runs init, which loads the image, and a tap on the return button
 * ends the screen.
 */
package com.dorravio.sinovery.widget.display;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.bm.library.PhotoView;

/**
 * 说明：单张图片预览
 */
public class DisplaySingleImageActivity extends VActivity {

    @BindView(R.id.img_avatar) PhotoView avatarView;

    private String avatarUrl;
    private int sex;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_single_image);
        // Binding has to come after setContentView, because the views it looks up exist only once
        // the layout is inflated, and init relies on avatarView being set.
        ButterKnife.bind(activity);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // params.what is passed to the loader as sex and params.arg0 as the URL; a null or empty
        // URL skips loading and leaves avatarView as inflated.
        VParams params = VNavRouter.getParcelableExtra(activity);
        sex = params.what;
        avatarUrl = params.arg0;

        if (!TextUtils.isEmpty(avatarUrl)) {
            VImageLoader.loadBigAvatar(activity, avatarUrl, avatarView, sex);
        }
    }

    @OnClick(R.id.img_return) public void onClick(View view) {
        onFinish();
    }
}
