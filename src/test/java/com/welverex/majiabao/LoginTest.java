/*
 * Robolectric tests of signing in and of the main screen, each run against a StubServer started
 * before the test and stopped after it. Through AppTestSupport they sign in, read the session
 * values SpHelper holds, and wait on the home list, which fills only after the server answers. The
 * last test drives LoginActivity directly to check both rejection paths: a local check and a
 * server error.
 */
package com.welverex.majiabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.common.sns.utils.SpHelper;
import com.welverex.majiabao.home.activity.MainActivity;
import com.welverex.majiabao.login.LoginActivity;
import com.welverex.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: sign-in from the launcher, then the main screen with the nearby list.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started for every test and stopped in tearDown, so no test sees
        // another's server.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void signInOpensMainWithNearbyList() throws Exception {
        final MainActivity main = AppTestSupport.signIn("13800000001", "123456");
        // Phone 13800000001 is expected to map to uid 10001 in the server's sample users, and a
        // non-empty token must have been stored alongside it.
        assertEquals("10001", SpHelper.getInstance().getString("user_uid", ""));
        assertFalse(SpHelper.getInstance().getString("token", "").isEmpty());
        final RecyclerView list = main.findViewById(R.id.yaoyue_rv);
        // The list is filled only after the server answers, so rows are counted before any text is
        // read.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // the first tab lists women, other users only
        assertTrue(AppTestSupport.texts(main).contains("小雨"));
        // 阿杰 is the signed-in user's own nickname (see the final wait), so its absence shows the
        // list leaves out the viewer.
        assertFalse(AppTestSupport.texts(main).contains("阿杰"));
        // the main screen stored the signed-in user's info
        AppTestSupport.waitFor(() -> "阿杰".equals(SpHelper.getInstance().getString("nickname", "")));
    }

    @Test
    public void recreatedMainScreenShowsOneTab() throws Exception {
        AppTestSupport.signIn("13800000001", "123456");
        // A second MainActivity is built after sign-in and switched to the my_rb tab. Recreating
        // it then checks that exactly one child of the content container is visible, so restored
        // tabs do not show on top of each other.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.my_rb).performClick();
        ViewGroup content = c.recreate().get().findViewById(R.id.content);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordShowsServerMessage() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        // Only the phone is filled and the password is still empty, so the click should stop at
        // the local toast.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong-password message comes from the server's reply. The activity must then stay
        // open and start nothing.
        AppTestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
