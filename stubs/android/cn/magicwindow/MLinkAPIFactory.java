// Stand-in for MagicWindow mLink (cn.magicwindow), not served by any registry.
package cn.magicwindow;

import android.content.Context;

/**
 * Makes MLinkAPI routers.
 */
public class MLinkAPIFactory {

    private MLinkAPIFactory() {
    }

    /** A new router with no keys registered. */
    public static MLinkAPI createAPI(Context context) {
        return new MLinkAPI();
    }
}
