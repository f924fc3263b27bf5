/*
 * Gives the pager one full-screen image view per drawable id. Each view is created when the pager
 * asks for that page and removed when the pager lets it go.
 */
package com.dorravio.sinovery.splash;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Guide pages: one full-screen image per drawable id.
 */
public class GuideAdapter extends PagerAdapter {

    private Context context;
    private int[] resIds;

    public GuideAdapter(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    @Override
    public int getCount() {
        // The page count is the length of the ids array, so an empty array gives no pages.
        return resIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is the image view itself, so the key returned by instantiateItem is matched by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Center crop fills the whole page, cutting off whatever part of the image does not fit.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(resIds[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
