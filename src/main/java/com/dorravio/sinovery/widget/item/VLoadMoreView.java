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
public class VLoadMoreView extends LinearLayout {
    private Context context;
    private ValueAnimator animator;

    @BindView(R.id.layout_load_more) LinearLayout loadMoreLayout;
    @BindView(R.id.layout_no_more_data) LinearLayout noMoreDataLayout;
    @BindView(R.id.img_refresh_icon) ImageView refreshIcon;

    public VLoadMoreView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.item_load_more, this);
        ButterKnife.bind(this);
    }

    /**
     * Every true call cancels the stored animator before replacing it, so false ends the only one
     * running.
     */
    public void setMore(boolean more) {
        if (more) {
            startRefreshingAnimation();
            loadMoreLayout.setVisibility(VISIBLE);
            // INVISIBLE keeps the view's height unchanged when it switches between loading and
            // no-more-data.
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
        // Rotates 359 degrees on from the icon's current angle. For example, 0 goes to 359. It is
        // linear, 1000ms per cycle, and repeats indefinitely.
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
                // The update listener writes each animated angle to the icon.
                refreshIcon.setRotation((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

}
