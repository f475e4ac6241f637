package com.welverex.majiabao.utils;

import android.os.Handler;

/**
 * A Handler for a screen's queued work; XlFollowFragment declares one and so far posts nothing to it.
 */
public class WeakHandler extends Handler {
}
