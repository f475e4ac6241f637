package com.welverex.majiabao.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner (an Activity or Fragment) only weakly, so a message
 * still queued cannot keep a closed screen in memory.
 */
public class WeakHandler extends Handler {

    protected final WeakReference<Object> owner;

    public WeakHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }
}
