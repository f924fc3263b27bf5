// Plain stand-in for the ShareSDK sign-in service (cn.sharesdk.framework), not served by any registry.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A sign-in platform. showUser answers on the main looper, as set by two JVM system properties:
 * "sharesdk.user" is the account name (default "tester"), and "sharesdk.result" is "complete"
 * (default), "error" or "cancel". The account's id is the platform name and the account name, so a
 * platform answers the same account every time.
 */
public class Platform {

    /** The action code passed to the listener for showUser. */
    private static final int ACTION_SHOW_USER = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the signed-in account. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** The stand-in has no client app to hand the sign-in to, so there is nothing to set. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** Signs in and reads the account; the account comes from "sharesdk.user", not the argument. */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(System.getProperty("sharesdk.user", "tester"));
            }
        });
    }

    private void answer(String user) {
        if (listener == null) return;
        String result = System.getProperty("sharesdk.result", "complete");
        if ("cancel".equals(result)) {
            listener.onCancel(this, ACTION_SHOW_USER);
        } else if ("error".equals(result)) {
            listener.onError(this, ACTION_SHOW_USER, new IllegalStateException(name + " sign-in failed"));
        } else {
            String id = name + "_" + user;
            HashMap<String, Object> res = new HashMap<>();
            res.put("userID", id);
            res.put("nickname", user);
            res.put("icon", "");
            if ("Wechat".equals(name)) res.put("unionid", id);
            db.put(res);
            listener.onComplete(this, ACTION_SHOW_USER, res);
        }
    }
}
