// Plain stand-in for the JPush push service (cn.jpush.android.api), not served by any registry.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

/**
 * The push service. Whether push is stopped is kept in the app's preferences, as a device keeps it
 * across restarts. Tag and alias requests are answered, with the caller's sequence number, by a
 * RECEIVE_MESSAGE broadcast to the app's JPushMessageReceiver: error code 0, or ERROR_STOPPED
 * while push is stopped. deliverMessage plays the server pushing a message.
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** The error code of a tag or alias request made while push is stopped. */
    public static final int ERROR_STOPPED = 1;

    /** The results broadcast, read by JPushMessageReceiver: operation, sequence and error code. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String OPERATION_TAGS = "tags";
    public static final String OPERATION_ALIAS = "alias";

    private static final String TAG = "JPushStandIn";
    private static final String KEY_STOPPED = "stopped";
    private static boolean debug;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        log("init, stopped: " + prefs(context).getBoolean(KEY_STOPPED, false));
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
        log("stopPush");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        log("resumePush");
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        log("setTags " + tags);
        answer(context, OPERATION_TAGS, sequence);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        log("setAlias " + alias);
        answer(context, OPERATION_ALIAS, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        log("deleteAlias");
        answer(context, OPERATION_ALIAS, sequence);
    }

    /**
     * Delivers a custom message to the app's MESSAGE_RECEIVED receiver, as a server push would.
     * Returns false, delivering nothing, while push is stopped.
     */
    public static boolean deliverMessage(Context context, String message) {
        if (prefs(context).getBoolean(KEY_STOPPED, false)) return false;
        context.sendBroadcast(toApp(context, ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_MESSAGE, message));
        return true;
    }

    private static void answer(Context context, String operation, int sequence) {
        int errorCode = prefs(context).getBoolean(KEY_STOPPED, false) ? ERROR_STOPPED : 0;
        context.sendBroadcast(toApp(context, ACTION_RECEIVE_MESSAGE)
                .putExtra(EXTRA_OPERATION, operation)
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_ERROR_CODE, errorCode));
    }

    private static Intent toApp(Context context, String action) {
        return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
    }

    private static SharedPreferences prefs(Context context) {
        if (context == null) throw new IllegalArgumentException("NULL context");
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debug) Log.d(TAG, message);
    }
}
