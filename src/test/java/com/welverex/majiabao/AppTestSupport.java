/*
 * Helpers shared by the Robolectric runs. startServer must come first: it starts the stub server
 * and writes its addresses into ConfigManager before any screen makes a request. waitFor drives
 * the main looper until a condition holds, which is how callers see HTTP answers arrive. signIn
 * and the texts walkers build on it to act on screens and read them as a user would.
 */
package com.welverex.majiabao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.sns.utils.ConfigManager;
import com.welverex.majiabao.home.activity.MainActivity;
import com.welverex.majiabao.login.LoginActivity;
import com.welverex.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server on the sample data, points the app's settings at it and drives the app
 * from its start, the way a user would.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(Paths.get("stubs/data/sample.json"));
        // Port 0 asks the system for any free port.
        server.start(0);
        ConfigManager.getInstance().put("api_domain", server.url());
        ConfigManager.getInstance().put("ws_domain", server.wsUrl());
        // The OSS endpoint is the same HTTP address with at most one trailing slash removed, since
        // the pattern only matches a "/" at the very end.
        ConfigManager.getInstance().put("oss_endpoint", server.url().replaceAll("/$", ""));
        return server;
    }

    /** Idles the main looper until the condition holds (HTTP answers come back through it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of wall-clock time from the call. The condition is checked
        // after each idle, so one that already holds returns after a single idle.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeping 20 ms between rounds gives background threads time to post their results to
            // the main looper before the next idle.
            Thread.sleep(20);
        }
    }

    /** Signs in through LoginActivity and returns the MainActivity it opens. */
    public static MainActivity signIn(String phone, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click sends the login request; success is recognised only by LoginActivity finishing
        // itself.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // MainActivity is built from the exact intent the login screen started, so it receives
        // whatever extras login put in it.
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Every text shown on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Order is depth-first: a view comes before its children, and
        // children come in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static void idle() {
        // Runs only what is already queued on the main looper; work posted later by other threads
        // needs waitFor.
        ShadowLooper.idleMainLooper();
    }
}
