// Plain stand-in for the ShareSDK sign-in service (cn.sharesdk.framework), not served by any registry.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one Platform per name.
 */
public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    private ShareSDK() {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
