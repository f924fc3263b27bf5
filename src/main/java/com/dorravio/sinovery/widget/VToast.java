/*
 * Shows Android toasts from text, a string resource id or a VEvent, and skips empty text and zero
 * ids.
 */
package com.dorravio.sinovery.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorravio.sinovery.bus.VEvent;

public class VToast {

    public static void show(Context context, VEvent event, int duration) {
        // Events with isToast false show nothing.
        if (event.isToast) {
            if (!TextUtils.isEmpty(event.msg)) {
                show(context, event.msg, duration);
            }
            // Checked apart from the text, so an event with both msg and msgId shows two toasts
            // one after the other.
            if (event.msgId != 0) {
                show(context, event.msgId, duration);
            }
        }
    }

    public static void show(Context context, String msg, int duration) {
        if (msg != null && !msg.isEmpty()) {
            Toast.makeText(context, msg, duration).show();
        }
    }

    public static void show(Context context, int msgId, int duration) {
        if (msgId != 0) {
            Toast.makeText(context, msgId, duration).show();
        }
    }
}
