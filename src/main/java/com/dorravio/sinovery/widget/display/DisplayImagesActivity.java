/*
 * Full-screen viewer that pages through a list of images passed in by the router, each page a
 * zoomable view filled by the image loader. The list is read once in onCreate after the views are
 * bound, and the adapter reads it by index. Pages are made when the pager needs them and dropped
 * when it lets them go.
 */
package com.dorravio.sinovery.widget.display;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bm.library.PhotoView;
import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.imageloader.VImageLoader;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：多张图片预览。Swipes through strList (web URLs or local paths), opening at what.
 */
public class DisplayImagesActivity extends VActivity {

    @BindView(R.id.view_pager) ViewPager viewPager;

    private List<String> images;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_images);
        // Binding must come before init, which uses viewPager.
        ButterKnife.bind(activity);

        init();
    }

    /**
     * The list is null when a web page's images were not collected yet, and what is -1 when the
     * tapped image was not found; the pager clamps the start index.
     */
    private void init() {
        VParams params = VNavRouter.getParcelableExtra(activity);
        // An empty list in place of null keeps getCount and get from failing; the pager then
        // simply has no pages.
        images = params.strList != null ? params.strList : new ArrayList<String>();
        viewPager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return images.size();
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(activity);
                // The loader scales each image to at most 1080 pixels a side. It sets the bitmap
                // only if this view is still waiting for that path, so a recycled page never shows
                // a stale image.
                VImageLoader.loadImageThumb(activity, images.get(position), photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(params.what);
    }

    @OnClick(R.id.img_return) public void onClick(View view) {
        onFinish();
    }
}
