package com.dorravio.sinovery.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the app's events on the default EventBus.
 */
public class VBus {

    public static void send(VEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The event is also kept, so a subscriber that registers later still gets it.
     */
    public static void sendSticky(VEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void removeStickyEvent(VEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
    }
}
