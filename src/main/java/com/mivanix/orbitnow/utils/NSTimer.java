/*
 * Runs a repeating tick on the main thread: a single Runnable calls onTick on every registered
 * listener and then reposts itself 33 ms later, which is roughly 30 ticks a second. Listeners
 * removed during a running loop are queued and dropped at the start of the next tick.
 * enterBackground pauses the loop by removing pending posts, and enterForeground or
 * checkAndStartTimer resumes it. stop clears the handler so that the next run returns without
 * reposting.
 */
package com.mivanix.orbitnow.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NSTimer {

    private static NSTimer instance;
    private Handler handler;
    private ArrayList<Listener> listeners;
    private ArrayList<Listener> toRemoveListeners;
    private boolean mIsHandlerStopped;

    /**
     * The first call creates the timer and starts the loop at once.
     */
    public static NSTimer getInstance() {
        if (instance == null) {
            instance = new NSTimer();
            instance.start();
        }
        return instance;
    }


    /**
     * Does nothing if a handler already exists, so repeated calls never start a second loop. After
     * stop, it creates fresh lists, so listeners added before the stop are gone.
     */
    public void start() {
        if (handler != null) return;
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
        toRemoveListeners = new ArrayList<>();

        handler.post(runnableCode);

        mIsHandlerStopped = false;
    }

    /**
     * Setting the handler to null ends the loop, because the Runnable checks it and returns
     * without reposting.
     */
    public void stop() {
        handler = null;
        listeners.clear();
        toRemoveListeners.clear();
    }

    public void enterBackground(String from) {
        Logger.d("app_callex", "enterBackground=" + from);
        if (handler == null) return;
        handler.removeCallbacks(runnableCode);
        mIsHandlerStopped = true;
    }

    public void enterForeground(String from) {
        Logger.d("app_callex", "enterForeground=" + from);
        if (handler == null) {
            start();
            return;
        }

        // A pending tick is dropped first, so a running timer keeps a single loop.
        handler.removeCallbacks(runnableCode);
        handler.post(runnableCode);
        mIsHandlerStopped = false;
    }

    public boolean isStopped() {
        return handler == null || mIsHandlerStopped;
    }



    /**
     * Resumes the loop only when it is paused or stopped, so calling this on a running timer does
     * not restart it.
     */
    public void checkAndStartTimer(String from) {
        if (isStopped()) {
            enterForeground(from);
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A paused or stopped timer has no tick running, so the listener is removed at once. Otherwise
     * the removal waits until the next tick starts, which keeps the list from changing while it is
     * being iterated.
     */
    public void removeListener(Listener listener) {
        if (isStopped())
            listeners.remove(listener);
        else
            toRemoveListeners.add(listener);
    }

    public List<Listener> getListeners() {
        return listeners;
    }

    /**
     * Matching listeners are only queued, so they keep receiving ticks until the next run empties
     * the queue.
     */
    public void removeListenersByTag(String tag) {
        if (listeners != null && listeners.size() > 0) {
            for (Listener element : listeners) {
                String tickTag = element.getTickTag();
                if (tickTag == null) continue;
                if (tickTag.equalsIgnoreCase(tag)) {
                    toRemoveListeners.add(element);
                }
            }
        }
    }

    public boolean isListenerExist(Class<?> tClass) {
        if (listeners != null && listeners.size() > 0) {
            for (Listener element : listeners) {
                if (tClass.isInstance(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    private final Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;
            try {
                // Queued removals are applied before calling listeners, so a listener removed
                // during one tick does not get the next one.
                for (Listener element : toRemoveListeners) {
                    listeners.remove(element);
                }

                toRemoveListeners.clear();
                // An exception from one listener ends this tick's loop, so the listeners after it
                // miss this tick, but the repost below still happens.
                for (Listener element : listeners) {
                    element.onTick();
                }
            } catch (Exception e) {
                // a failing listener must not stop the timer
            }

            handler.postDelayed(runnableCode, 33);
        }
    };

    public interface Listener {
        void onTick();
        String getTickTag();
    }

}
