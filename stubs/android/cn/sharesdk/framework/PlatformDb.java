// Plain stand-in for the ShareSDK sign-in service (cn.sharesdk.framework), not served by any registry.
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account of a Platform, empty until showUser completes.
 */
public class PlatformDb {

    private final Map<String, Object> data = new HashMap<>();

    void put(Map<String, Object> values) {
        data.putAll(values);
    }

    void clear() {
        data.clear();
    }

    /** The account as JSON: userID, nickname, icon, and unionid on Wechat. */
    public String exportData() {
        return new JSONObject(data).toString();
    }
}
