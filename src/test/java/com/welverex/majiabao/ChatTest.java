/*
 * Robolectric checks of the user pond, the chat screen, the conversation list and socket pushes.
 * Each test runs against a fresh stub server, with user 10001 and its token already stored in
 * SpHelper. Other users are simulated by plain HTTP posts carrying the token "token-" plus their
 * uid, so messages can arrive while the app is only listening. tearDown closes the app's WebSocket
 * before stopping the server, so the next test starts without an open socket.
 */
package com.welverex.majiabao;

import static com.welverex.majiabao.AppTestSupport.texts;
import static com.welverex.majiabao.AppTestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.common.sns.utils.SpHelper;
import com.welverex.majiabao.home.activity.MainActivity;
import com.welverex.majiabao.socket.RxWebSocketUtils;
import com.welverex.server.StubServer;
import com.welverex.sns.activity.VestFriendChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Storing uid and token up front lets chat screens open directly without going through
        // LoginActivity.
        SpHelper.getInstance().put("user_uid", "10001");
        SpHelper.getInstance().put("token", "token-10001");
    }

    @After
    public void tearDown() throws Exception {
        RxWebSocketUtils.getInstance().unregister();
        server.stop();
    }

    /**
     * Posts form data as another user. params is appended already encoded, so callers pass strings
     * like a=b&c=d, and the \A delimiter reads the whole reply body as one string.
     */
    private String post(String uid, String path, String params) throws Exception {
        URLConnection c = new URL(server.url() + "api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=token-" + uid + "&" + params).getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Uses the same two extras the pond and the message list put on their chat intents.
     */
    private static VestFriendChatActivity openChat(String uid, String name) {
        Intent in = new Intent().putExtra("toUid", uid).putExtra("to_nickname", name);
        return Robolectric.buildActivity(VestFriendChatActivity.class, in).setup().get();
    }

    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Four events at x 100 (down, move, move, up) with y at from, the midpoint, to and to; 400
        // to 100 gives 400, 250, 100, 100.
        float[] ys = {from, (from + to) / 2, to, to};
        int[] actions = {0, 2, 2, 1};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    /**
     * Returns the controller so a test can destroy MainActivity later.
     */
    private static ActivityController<MainActivity> messageTab() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        mc.get().findViewById(R.id.message_rb).performClick();
        AppTestSupport.idle();
        return mc;
    }

    private static View rowWith(RecyclerView rv, String text) {
        int i = 0;
        // Only views currently attached to the RecyclerView are scanned, so the wanted row must be
        // on screen.
        while (!texts(rv.getChildAt(i)).contains(text)) {
            i++;
        }
        return rv.getChildAt(i);
    }

    private static void search(MainActivity main, String text) {
        main.findViewById(R.id.img_search).performClick();
        // The search dialog is read by position: the first child of its content root is the text
        // box and the second is the search button.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(text);
        root.getChildAt(1).performClick();
    }

    @Test
    public void pondListsPagesSearchesOpens() throws Exception {
        MainActivity main = AppTestSupport.signIn("13800000001", "123456");
        RecyclerView rv = main.findViewById(R.id.yaoyue_rv);
        View pull = main.findViewById(R.id.refreshLayout);
        waitFor(() -> texts(rv).containsAll(asList("小雨", "Lily", "晴天")));
        main.findViewById(R.id.tv_world_man).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && texts(rv).contains("大伟"));
        // Logging in an unknown phone makes the stub server add a user, expected as 用户 plus the
        // phone's last four digits, 用户0009; a pull to refresh must then list them.
        post("x", "User.Account/login", "phone=13900000009&password=1");
        drag(pull, 400, 100);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertTrue(texts(rv).containsAll(asList("大伟", "用户0009")));
        // Searching 大 leaves one row; a search with no match toasts 没有此用户, and a pull down
        // restores both rows.
        search(main, "大");
        assertEquals(1, rv.getAdapter().getItemCount());
        search(main, "无");
        assertEquals("没有此用户", ShadowToast.getTextOfLatestToast());
        drag(pull, 100, 400);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        rowWith(rv, "大伟").findViewById(R.id.img_head).performClick();
        assertEquals("10004", shadowOf(main).getNextStartedActivity().getStringExtra("user_uid"));
        rowWith(rv, "大伟").findViewById(R.id.img_chat).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(VestFriendChatActivity.class.getName(), chat.getComponent().getClassName());
        // The avatar and the chat button both take uid 10004 from the row; the chat intent also
        // carries the nickname.
        assertEquals("10004大伟", chat.getStringExtra("toUid") + chat.getStringExtra("to_nickname"));
        main.findViewById(R.id.tv_world_woman).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && texts(rv).contains("小雨"));
    }

    @Test
    public void chatShowsHistoryAndSends() throws Exception {
        VestFriendChatActivity chat = openChat("10002", "小雨");
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        assertTrue(texts(chat).contains("小雨"));
        // The sample history between 10001 and 10002 is exactly these two messages, in this order.
        waitFor(() -> texts(rv).equals(asList("你好呀", "你好，周末有空吗")));
        EditText edt = chat.findViewById(R.id.edt_chat);
        edt.setText("今晚见");
        chat.findViewById(R.id.tv_send).performClick();
        waitFor(() -> texts(rv).contains("今晚见"));
        assertEquals("", edt.getText().toString());
        // The same conversation fetched as 10002 must contain the sent text, so the message
        // reached the server and not just the local list.
        assertTrue(post("10002", "Chat.Message/lists", "to_uid=10001").contains("今晚见"));
    }

    @Test
    public void messageTabListsConversationsOpensChat() throws Exception {
        MainActivity main = messageTab().get();
        RecyclerView rv = main.findViewById(R.id.rv_conversation);
        // Each conversation row shows the name then the last message, Lily's row first.
        waitFor(() -> texts(rv).equals(asList("Lily", "看到你的动态了", "小雨", "你好，周末有空吗")));
        rowWith(rv, "Lily").performClick();
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals("10003Lily", in.getStringExtra("toUid") + in.getStringExtra("to_nickname"));
    }

    @Test
    public void socketPushesUntilMainCloses() throws Exception {
        ActivityController<MainActivity> mc = messageTab();
        RecyclerView list = mc.get().findViewById(R.id.rv_conversation);
        RecyclerView rv = openChat("10002", "小雨").findViewById(R.id.rv_chat);
        // Waits until history is loaded, the conversation list is filled and exactly one socket is
        // open, so the pushes that follow have somewhere to go.
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && texts(list).contains("小雨") && server.sockets() == 1);
        post("10002", "Chat.Message/send", "to_uid=10001&content=在吗");
        post("10005", "Chat.Message/send", "to_uid=10001&content=嗨");
        // The message from 10002 reaches the open chat. The one from 10005 only puts 晴天 with 嗨 at
        // the top of the conversation list, ahead of 小雨 with 在吗.
        waitFor(() -> texts(rv).contains("在吗") && texts(list).subList(0, 4).equals(asList("晴天", "嗨", "小雨", "在吗")));
        assertFalse(texts(rv).contains("嗨"));
        // Destroying MainActivity must close the socket. After that, a new message from 10002 no
        // longer reaches the still-open chat, which stays at 3 items.
        mc.destroy();
        waitFor(() -> server.sockets() == 0);
        post("10002", "Chat.Message/send", "to_uid=10001&content=人呢");
        // The sleep and idle give a late push time to arrive before the count is checked.
        Thread.sleep(500);
        AppTestSupport.idle();
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void chatPagesLongHistoryAndRejectsBlankText() throws Exception {
        // 100 new messages plus the 2 in the sample history make 102, so the first page of 100 is
        // full and a second page must be fetched.
        for (int i = 0; i < 100; i++) {
            post("10002", "Chat.Message/send", "to_uid=10001&content=m" + i);
        }
        VestFriendChatActivity chat = openChat("10002", "小雨");
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        waitFor(() -> rv.getAdapter().getItemCount() == 102);
        ((EditText) chat.findViewById(R.id.edt_chat)).setText("  ");
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入消息", ShadowToast.getTextOfLatestToast());
    }
}
