/*
 * Runs the app once under Robolectric with native graphics so its screens can be inspected. It
 * starts the stub server, opens the login screen, prints its visible texts and saves a 1080 by
 * 1920 PNG of it. When the phone system property is set, it also signs in, waits until the
 * yaoyue_rv list has rows, and dumps that screen the same way. The server is stopped in a finally
 * block even when a step throws.
 */
package com.welverex.majiabao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welverex.majiabao.login.LoginActivity;
import com.welverex.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program's start under Robolectric (not a test: run it as the README says). Starts the stand-in
 * server on stubs/data/sample.json, launches the launcher activity, prints the texts on the screen and
 * writes target/screen-login.png. With -Dphone=... -Dpassword=... it also signs in and shows the main
 * screen (target/screen-main.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = AppTestSupport.startServer();
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            show(login, "target/screen-login.png");
            String phone = System.getProperty("phone");
            // Without the phone property the run ends after the login screen; the password
            // defaults to the empty string.
            if (phone != null) {
                Activity main = AppTestSupport.signIn(phone, System.getProperty("password", ""));
                android.support.v7.widget.RecyclerView nearby = main.findViewById(R.id.yaoyue_rv);
                // Waits until the first HTTP answer has filled the list, so the screenshot does
                // not show an empty screen; it fails if waitFor's time limit passes first.
                AppTestSupport.waitFor(() -> nearby.getAdapter().getItemCount() > 0);
                show(main, "target/screen-main.png");
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : AppTestSupport.texts(activity)) {
            System.out.println(text);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920 before drawing, so it
        // fills a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
    }
}
