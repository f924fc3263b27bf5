// Stand-in for MagicWindow mLink (cn.magicwindow), not served by any registry:
// a key registry and a router with one rule of its own.
package cn.magicwindow;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import cn.magicwindow.mlink.MLinkCallback;

/**
 * Routes a link by its host: scheme://KEY?name=value&... runs the callback registered under KEY
 * with the query parameters as the map (the first value of each name). A link whose host has no
 * callback goes to the default one; with no default it is dropped.
 */
public class MLinkAPI {

    private final Map<String, MLinkCallback> callbacks = new HashMap<>();
    private MLinkCallback defaultCallback;

    MLinkAPI() {
    }

    public void registerDefault(MLinkCallback callback) {
        defaultCallback = callback;
    }

    public void register(String key, MLinkCallback callback) {
        callbacks.put(key, callback);
    }

    public void router(Context context, Uri uri) {
        MLinkCallback callback = callbacks.get(uri.getHost());
        if (callback == null) callback = defaultCallback;
        if (callback == null) return;
        Map<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        callback.execute(params, uri, context);
    }
}
