// Stand-in for TwinklingRefreshLayout's listener (com.lcodecore.tkrefreshlayout), not served by any registry.
package com.lcodecore.tkrefreshlayout;

/**
 * Hears a TwinklingRefreshLayout; override what is needed.
 */
public abstract class RefreshListenerAdapter {

    /** A refresh started, by startRefresh() or by a pull; load the data, then call finishRefreshing(). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
