// Stand-in for TwinklingRefreshLayout's header interface (com.lcodecore.tkrefreshlayout), not served by any registry.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * The header a TwinklingRefreshLayout shows above its content while pulled or refreshing.
 * Fractions are the pulled height over headHeight; heights are in pixels.
 */
public interface IHeaderView {

    /** The view placed above the content. */
    View getView();

    /** The user is pulling down. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** The user let go before the pull reached headHeight: no refresh follows. */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** A refresh has started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** The refresh is over; the header must call listener.onAnimEnd() when it is done. */
    void onFinish(OnAnimEndListener listener);

    /** Back to the idle state. */
    void reset();
}
