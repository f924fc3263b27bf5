// Plain stand-in for the ShareSDK sign-in service (cn.sharesdk.framework), not served by any registry.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Hears how a Platform action ended.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
