/*
 * Broadcast receiver for JPush intents. For every broadcast, whatever its action, it first posts a
 * VMsgEvent with isNewMsg set on VBus. It then branches on the action to log the registration id,
 * custom message, notification id, rich push extra or connection state. No action gets more than
 * logging. Exceptions raised while reading the extras are caught and only their message is logged,
 * so a bad intent does not propagate out of onReceive.
 */
package com.dorravio.sinovery.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorravio.sinovery.bus.VBus;
import com.dorravio.sinovery.main.msg.VMsgEvent;
import com.solbetro.develop.library.tools.utils.VMLog;

/**
 * describe：接受推送消息对象
 */
public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 通知有新消息
        receivePushMsg();

        // Any exception in the branches below, for example from reading extras, lands in the catch
        // and is only logged.
        try {
            // 获取可以解析其中数据的 Bundle 对象
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                VMLog.d("接收Registration regId: %s", regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                String message = bundle.getString("cn.jpush.android.MESSAGE");
                VMLog.d("接收到推送下来的自定义消息: %s", message);


            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                VMLog.d("接收到推送下来的通知， id: %d", notificationId);


            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                VMLog.d("用户点击打开了通知");
                // 极光只是推送下来个 通知，没有处理其他事件

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                VMLog.d("用户收到到RICH PUSH CALLBACK: %s", bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // This flag is read from the intent itself rather than the bundle, and defaults to
                // false when absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                VMLog.e(intent.getAction() + " connected state change to " + connected);
            } else {
                VMLog.d("Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            VMLog.e(e.getMessage());
        }

    }

    /**
     * Builds a fresh VMsgEvent with only isNewMsg set to true and hands it to VBus.send.
     */
    private void receivePushMsg() {
        VMsgEvent event = new VMsgEvent();
        event.isNewMsg = true;
        VBus.send(event);
    }
}
