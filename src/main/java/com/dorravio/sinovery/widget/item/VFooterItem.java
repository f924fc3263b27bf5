package com.dorravio.sinovery.widget.item;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;

/**
 * 说明：上拉加载更多自定义控件
 */
public class VFooterItem extends LinearLayout {
    private Context context;
    private ValueAnimator animator;

    @BindView(R.id.layout_load_more) LinearLayout loadMoreLayout;
    @BindView(R.id.layout_no_more_data) LinearLayout noMoreDataLayout;
    @BindView(R.id.img_refresh_icon) ImageView refreshIcon;

    public VFooterItem(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.item_load_more, this);
        ButterKnife.bind(this);
    }

    /**
     * Only one animator runs at a time, as a new spin cancels the last one, so false stops it.
     */
    public void setMore(boolean more) {
        if (more) {
            startRefreshingAnimation();
            loadMoreLayout.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the footer's space while the two layouts swap.
            noMoreDataLayout.setVisibility(INVISIBLE);
        } else {
            if (animator != null) {
                animator.end();
            }
            loadMoreLayout.setVisibility(INVISIBLE);
            noMoreDataLayout.setVisibility(VISIBLE);
        }
    }

    public void startRefreshingAnimation() {
        // Spins 359 degrees from the current angle. For example, starting at 90 it animates to
        // 449. It runs linearly, lasts 1000ms per cycle and repeats without end.
        // A spin still running from an earlier call is cancelled first, where its angle stands.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(refreshIcon.getRotation(), refreshIcon.getRotation() + 359);
        animator.setDuration(1000).start();
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame applies the animated angle to the icon.
                refreshIcon.setRotation((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

}
