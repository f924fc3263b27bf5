package com.dorravio.sinovery.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorravio.sinovery.R;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

/**
 * 说明：下拉刷新头部。The arrow turns over and the text changes once the pull passes the header
 * height; while refreshing the arrow spins. The fields are set by the committed binding.
 */
public class VRefreshHeaderView extends LinearLayout implements IHeaderView {

    @BindView(R.id.img_refresh_icon) ImageView refreshArrow;
    @BindView(R.id.text_refresh) TextView refreshStateView;

    private ObjectAnimator animator;

    public VRefreshHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_refresh_header, this);
        ButterKnife.bind(this);
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * fraction reaches 1 when the pull equals the header height; a release from there refreshes.
     */
    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        refreshArrow.setRotation(fraction < 1 ? 0 : 180);
        refreshStateView.setText(fraction < 1 ? R.string.pull_to_refresh : R.string.release_to_refresh);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // While refreshing, the spinning arrow and its text stay.
        if (animator == null) {
            onPullingDown(fraction, maxHeadHeight, headHeight);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        refreshStateView.setText(R.string.refreshing);
        animator = ObjectAnimator.ofFloat(refreshArrow, View.ROTATION, 0, 360);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    /**
     * The layout finishes the refresh only once the listener is called.
     */
    @Override
    public void onFinish(OnAnimEndListener listener) {
        reset();
        listener.onAnimEnd();
    }

    @Override
    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        refreshArrow.setRotation(0);
        refreshStateView.setText(R.string.pull_to_refresh);
    }
}
