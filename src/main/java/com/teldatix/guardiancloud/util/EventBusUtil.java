/*
 * Wraps the default EventBus. register and unregister check isRegistered first, so repeated calls
 * are harmless, where a second register would otherwise throw. post delivers to every registered
 * subscriber.
 */
package com.teldatix.guardiancloud.util;

import org.greenrobot.eventbus.EventBus;

/** The app's events go through EventBus's default bus. */
public class EventBusUtil {
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
