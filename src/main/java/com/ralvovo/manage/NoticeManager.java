/*
 * Lets observers register for integer notification ids and delivers every notification posted
 * under an id to each observer registered for it, always on the main thread. One process-wide
 * instance holds the id-to-observers map, which is guarded by locking on the map itself.
 */
package com.ralvovo.manage;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The classroom's notification centre: observers register for notification ids and receive
 * every notification posted under them, on the main thread.
 */
public class NoticeManager {
    private static NoticeManager instance;
    private final Map<Integer, List<NotificationCenterDelegate>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static synchronized NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * After a reset, the next getInstance builds a new empty manager, so registrations made on the
     * old one no longer receive anything.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    public void addObserver(NotificationCenterDelegate observer, int... ids) {
        synchronized (observers) {
            for (int id : ids) {
                List<NotificationCenterDelegate> list = observers.get(id);
                if (list == null) {
                    list = new ArrayList<>();
                    observers.put(id, list);
                }
                // An observer is stored once per id even if it is added again.
                if (!list.contains(observer)) {
                    list.add(observer);
                }
            }
        }
    }

    /** Removes the observer from every id. */
    public void removeObserver(NotificationCenterDelegate observer) {
        synchronized (observers) {
            for (List<NotificationCenterDelegate> list : observers.values()) {
                list.remove(observer);
            }
        }
    }

    public void postNotificationName(final int id, final Object... args) {
        // On the main thread, delivery happens synchronously before this returns; from other
        // threads it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(id, args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(id, args);
                }
            });
        }
    }

    private void deliver(int id, Object... args) {
        List<NotificationCenterDelegate> list;
        synchronized (observers) {
            List<NotificationCenterDelegate> registered = observers.get(id);
            if (registered == null) {
                return;
            }
            // Observers are called on a copy made under the lock, so an observer may add or remove
            // observers during delivery without disturbing the loop.
            list = new ArrayList<>(registered);
        }
        for (NotificationCenterDelegate observer : list) {
            observer.didReceivedNotification(id, args);
        }
    }
}
