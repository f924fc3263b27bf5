// Stand-in for TwinklingRefreshLayout's header callback (com.lcodecore.tkrefreshlayout), not served by any registry.
package com.lcodecore.tkrefreshlayout;

/**
 * Told by a header when its finishing animation is over.
 */
public interface OnAnimEndListener {
    void onAnimEnd();
}
