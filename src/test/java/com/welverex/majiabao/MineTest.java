/*
 * Robolectric tests of the "mine" tab, profile pages, follow and fan lists, blacklist, settings,
 * help, complaint and feedback screens, each against a fresh StubServer. setUp writes uid 10001
 * and its token into SpHelper, so most screens act as a signed-in user without passing through
 * login. The private helpers share one flow. open builds a screen with at most one string extra,
 * next waits for and consumes the next started intent and checks its class, and go builds that
 * screen. find, dlg and tap search the newest dialog's views by text, and rows waits for an exact
 * row count. call posts a form straight to the server API to seed or inspect server state, and
 * drag sends a synthetic vertical swipe.
 */
package com.welverex.majiabao;

import static com.welverex.majiabao.AppTestSupport.*;
import static com.welverex.majiabao.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.common.sns.utils.SpHelper;
import com.welverex.majiabao.home.activity.*;
import com.welverex.majiabao.login.*;
import com.welverex.majiabao.mine.activity.*;
import com.welverex.majiabao.moments.activity.PhotoSquareActivity;
import com.welverex.majiabao.setting.activity.*;
import com.welverex.sns.activity.*;
import com.welverex.server.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * These are the flags expected on intents that must empty the task, as after logout or account
     * cancellation.
     */
    private static final int CLEAR = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Presets the session for uid 10001. The tests build tokens as "token-" plus the uid, as
        // in the call bodies below.
        SpHelper.getInstance().put("user_uid", "10001");
        SpHelper.getInstance().put("token", "token-10001");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> c, String... extra) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // extra must be empty or exactly one key and one value; a single string would throw
        // ArrayIndexOutOfBoundsException, and any further strings are ignored.
        if (extra.length > 0) i.putExtra(extra[0], extra[1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent next(Activity a, Class<?> c) throws Exception {
        // peek waits without consuming; getNextStartedActivity then removes the intent, so
        // consecutive calls check consecutive starts in order.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T go(Activity a, Class<T> c) throws Exception {
        return Robolectric.buildActivity(c, next(a, c)).setup().get();
    }

    private static <T extends View> T find(View v, Class<T> c, String text) {
        // Depth-first search for the first view of type c, optionally with exactly this text. A
        // non-null text casts to TextView, so it must only be used with TextView types, and null
        // is returned when nothing matches.
        if (c.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), c, text);
            if (f != null) return f;
        }
        return null;
    }

    private static View dlg() {
        // Searches the decor view of the dialog shown most recently, so each tap looks at the
        // latest dialog only.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void tap(String text) {
        // A missing text makes find return null and the click throw a NullPointerException, which
        // fails the test. Buttons and CheckBoxes match too, being TextViews.
        find(dlg(), TextView.class, text).performClick();
    }

    private static RecyclerView rows(Activity a, int id, int n) throws Exception {
        RecyclerView rv = a.findViewById(id);
        // Waits for exactly n rows, then idles so the RecyclerView lays out its children before
        // callers use getChildAt.
        waitFor(() -> rv.getAdapter().getItemCount() == n);
        idle();
        return rv;
    }

    private String call(String path, String body) throws Exception {
        URLConnection c = new URL(server.url() + "api/" + path).openConnection();
        c.setDoOutput(true);
        // Sends body as the POST form payload, encoded with the platform default charset.
        c.getOutputStream().write(body.getBytes());
        // The "\A" delimiter makes Scanner return the whole response as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static void drag(View v, float from, float to) {
        // Four events at times 0 to 3 at x=50: DOWN, MOVE, MOVE, UP. For example, from 300 to 20
        // gives y 300, 160, 20, 20, an upward swipe that loads more; from 20 to 400 is a downward
        // pull that refreshes.
        float[] y = {from, (from + to) / 2, to, to};
        for (int k = 0; k < 4; k++) // down, move, move, up
            v.dispatchTouchEvent(MotionEvent.obtain(0, k, k == 0 ? 0 : k == 3 ? 1 : 2, 50, y[k], 0));
    }

    private static void web(Activity a, int row, String title, String host, String page) throws Exception {
        a.findViewById(row).performClick();
        WebViewActivity w = go(a, WebViewActivity.class);
        assertTrue(texts(w).contains(title));
        // The loaded address is built from host and page, with the app name as a query parameter;
        // for example, page "privacy" gives /protocol/android_privacy.php.
        assertEquals("http://" + host + "/protocol/android_" + page + ".php?appName=遇见同城", shadowOf((android.webkit.WebView) w.findViewById(wv_content)).getLastLoadedUrl());
    }

    @Test
    public void mineShowsMeOpensRowsAndLogsOut() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        // Keeps the token from before logout so the server can later be asked whether it still
        // accepts it.
        String token = SpHelper.getInstance().getString("token", "");
        main.findViewById(my_rb).performClick();
        waitFor(() -> texts(main).containsAll(asList("阿杰", "周末一起去爬山吧")));
        ImageView sex = main.findViewById(img_sex);
        assertEquals(R.mipmap.icon_man_mj, shadowOf(sex.getDrawable()).getCreatedFromResId());
        int[] row = {ll_my_info, ll_follow, ll_hmd, ll_feedback, ll_setting};
        Class<?>[] to = {PersonDataActivity.class, VestMyFollowActivity.class, VestBlankListActivity.class,
                FeedbackActivity.class, VestSettingActivity.class};
        // Each row must start its own screen. Because next consumes the intent, the checks stay in
        // row order.
        for (int i = 0; i < 5; i++) {
            main.findViewById(row[i]).performClick();
            next(main, to[i]);
        }
        main.findViewById(ll_logout).performClick();
        assertEquals(CLEAR, next(main, LoginActivity.class).getFlags());
        assertEquals("", SpHelper.getInstance().getString("token", ""));
        // A 401 in the answer shows the old token was also invalidated on the server, not only
        // cleared locally.
        assertTrue(call("User.Info/getInfo", "token=" + token).contains("\"401\""));
    }

    @Test
    public void otherUsersPage() throws Exception {
        PersonDataActivity p = open(PersonDataActivity.class, "user_uid", "10002");
        waitFor(() -> texts(p).containsAll(asList("小雨", "喜欢下雨天", "杭州", "设计师", "发起聊天")));
        // Clicks the second album photo. The viewer intent carries the whole URL list plus the
        // index under "positiond", and that index must pick album2_2.png.
        rows(p, my_photo_rv, 2).getChildAt(1).performClick();
        Intent photo = next(p, PhotoSquareActivity.class);
        assertEquals(server.url() + "images/sample/album2_2.png",
                photo.getStringArrayListExtra("photo_urls").get(photo.getIntExtra("positiond", 0)));
        // Switching to the moments tab must replace the profile details, so 设计师 disappears while 2
        // moment rows appear.
        p.findViewById(tv_post).performClick();
        View report = rows(p, yaoyue_rv, 2).getChildAt(0).findViewById(tv_report);
        assertTrue(texts(p).contains("新画的一张小画"));
        assertFalse(texts(p).contains("设计师"));
        p.findViewById(tv_world_chat).performClick();
        Intent chat = next(p, VestFriendChatActivity.class);
        assertEquals("10002", chat.getStringExtra("toUid"));
        assertEquals("小雨", chat.getStringExtra("to_nickname"));
        // Both the header report icon and the first moment row's report button open a dialog whose
        // 举报 entry leads to ComplainActivity for user 10002.
        for (View v : asList(p.findViewById(img_jubao), report)) {
            v.performClick();
            tap("举报");
            assertEquals("10002", next(p, ComplainActivity.class).getStringExtra("toUid"));
        }
    }

    @Test
    public void momentsPullToRefreshAndLoadMore() throws Exception {
        String add = "token=token-10002&cate_id=1&content=";
        // Seeds 20 extra moments for user 10002 before the page opens, so the first page holds
        // only the new ones.
        for (int i = 0; i < 20; i++) call("Third.Moments/addMoments", add + i);
        PersonDataActivity p = open(PersonDataActivity.class, "user_uid", "10002");
        p.findViewById(tv_post).performClick();
        rows(p, yaoyue_rv, 20).scrollToPosition(19);
        idle();
        // Swiping up at the bottom loads the next page. Reaching 22 rows means two older moments
        // follow the 20 seeded ones.
        drag(p.findViewById(refreshLayout), 300, 20);
        rows(p, yaoyue_rv, 22).scrollToPosition(0);
        // Adds a moment on the server; the downward pull must reload from the first page, giving
        // 20 rows again with "fresh" among them.
        call("Third.Moments/addMoments", add + "fresh");
        idle();
        drag(p.findViewById(refreshLayout), 20, 400);
        rows(p, yaoyue_rv, 20);
        assertTrue(texts(p).contains("fresh"));
    }

    @Test
    public void recreatedProfileShowsItsAlbum() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonDataActivity.class).putExtra("user_uid", "10002");
        // Recreates the profile right after setup; the album must still load its 2 photos.
        PersonDataActivity p = Robolectric.buildActivity(PersonDataActivity.class, i).setup().recreate().get();
        rows(p, my_photo_rv, 2);
    }

    @Test
    public void profileAnswerAfterLeavingIsDropped() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(my_rb).performClick();
        // Destroys the main screen right after opening the my_rb tab, then waits 1.5 real seconds
        // so a late profile answer can arrive. The test has no assertion and fails only if
        // something throws meanwhile.
        c.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void ownPageOffersEditInstead() throws Exception {
        PersonDataActivity p = open(PersonDataActivity.class, "user_uid", "10001");
        // On the viewer's own page the report icon is hidden, and the chat button opens the edit
        // screen instead.
        assertEquals(View.GONE, p.findViewById(img_jubao).getVisibility());
        p.findViewById(tv_world_chat).performClick();
        next(p, VestUpdateActivity.class);
        assertTrue(texts(p).contains("修改资料"));
    }

    @Test
    public void updateSavesEachFieldAndAvatar() throws Exception {
        VestUpdateActivity u = open(VestUpdateActivity.class);
        waitFor(() -> texts(u).contains("阿杰"));
        u.findViewById(ll_update_nickname).performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = w.getContentView();
        // Saving an empty nickname must show the toast and keep the popup open.
        pop.findViewById(tv_save).performClick();
        assertEquals("请输入你的昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(w.isShowing());
        ((EditText) pop.findViewById(et_nick_name)).setText("阿杰杰");
        pop.findViewById(tv_save).performClick();
        u.findViewById(ll_update_time).performClick();
        // Confirms the date dialog without changing it; the test then expects 2000-05-18 to be
        // shown.
        tap("确定");
        int[] row = {ll_update_profession, ll_update_interest, ll_update_sign};
        // Each of these three rows opens a dialog with one EditText; the values "v0", "v1" and
        // "v2" are saved in turn.
        for (int i = 0; i < 3; i++) {
            u.findViewById(row[i]).performClick();
            find(dlg(), EditText.class, null).setText("v" + i);
            tap("确定");
        }
        waitFor(() -> texts(u).containsAll(asList("阿杰杰", "2000-05-18", "v0", "v1", "v2")));
        u.findViewById(ll_update_head).performClick();
        SelectAvatarActivity sa = go(u, SelectAvatarActivity.class);
        // Picks the third of six avatars; the server's user info must then name avatar3.png.
        rows(sa, rv_photo, 6).getChildAt(2).performClick();
        waitFor(sa::isFinishing);
        assertTrue(call("User.Info/getInfo", "token=token-10001").contains("avatar3.png"));
    }

    @Test
    public void myFollowsListAndAvatarOpensProfile() throws Exception {
        VestMyFollowActivity a = open(VestMyFollowActivity.class);
        rows(a, ry_follow, 2).getChildAt(0).findViewById(img_head).performClick();
        // Follow rows are expected in the order 大伟, 小雨, read from positions 2 and 3 of the
        // screen's texts; the first row's avatar opens user 10004.
        assertEquals(asList("大伟", "小雨"), texts(a).subList(2, 4));
        assertEquals("10004", next(a, PersonDataActivity.class).getStringExtra("user_uid"));
    }

    @Test
    public void fansAndFollowTabs() throws Exception {
        FansAndFollowActivity a = open(FansAndFollowActivity.class);
        waitFor(() -> texts(a).containsAll(asList("大伟", "小雨")));
        // The fans tab replaces the follow list, so 大伟 must disappear, and its first row's avatar
        // opens user 10003.
        a.findViewById(tv_fans).performClick();
        waitFor(() -> texts(a).containsAll(asList("Lily", "小雨")) && !texts(a).contains("大伟"));
        rows(a, rv_fans_list, 2).getChildAt(0).findViewById(head_img).performClick();
        assertEquals("10003", next(a, PersonDataActivity.class).getStringExtra("user_uid"));
    }

    @Test
    public void blacklistShowsUserBlockedFromMoment() throws Exception {
        MomentsInfoActivity m = open(MomentsInfoActivity.class, "moments_id", "2");
        waitFor(() -> texts(m).contains("新画的一张小画"));
        m.findViewById(img_jubao).performClick();
        // Blocks 小雨, the author of moment 2, from the moment page; a freshly opened blacklist must
        // then list her.
        tap("拉黑");
        VestBlankListActivity a = open(VestBlankListActivity.class);
        waitFor(() -> texts(a).contains("小雨"));
    }

    @Test
    public void settingsLinksAndCancellation() throws Exception {
        VestSettingActivity a = open(VestSettingActivity.class);
        web(a, ll_user_agreement, "用户协议", "web.example", "register");
        web(a, ll_privacy, "隐私政策", "web.example", "privacy");
        a.findViewById(ll_cancel_account).performClick();
        // Cancellation empties the task and the stored uid, and afterwards another user's lookup
        // of 10001 reports that the user does not exist.
        assertEquals(CLEAR, next(a, CancellationActivity.class).getFlags());
        assertEquals("", SpHelper.getInstance().getString("user_uid", ""));
        assertTrue(call("User.Info/getInfo", "token=token-10002&to_uid=10001").contains("用户不存在"));
    }

    @Test
    public void helpRowsOpenWebView() throws Exception {
        HelpActivityMj a = open(HelpActivityMj.class);
        // The help screen uses the same page names as settings but a different host.
        web(a, ll_mine_agreement, "注册协议", "web.app-host.example", "register");
        web(a, ll_mine_privacy_policy, "隐私政策", "web.app-host.example", "privacy");
    }

    @Test
    public void complainSendsReasonTextAndPictures() throws Exception {
        ComplainActivity c = complain();
        CheckBox porn = c.findViewById(pornographic_cb), kite = c.findViewById(kite_cb);
        porn.performClick();
        kite.performClick();
        // The reason boxes act as a single choice: checking kite_cb unchecks pornographic_cb, and
        // the reason is sent as title 欺诈.
        assertFalse(porn.isChecked());
        assertTrue(kite.isChecked());
        ((EditText) c.findViewById(input_edt)).setText("骗钱");
        // Picks three pictures, then deletes the second grid cell (b.jpg), so two pictures are
        // expected in the upload.
        pick(c, 0, "a.jpg", "b.jpg", "c.jpg").getChildAt(1).findViewById(tv_delete).performClick();
        c.findViewById(submit_btn).performClick();
        waitFor(c::isFinishing);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.posts().get(0);
        assertEquals(asList("10002", "欺诈", "骗钱"), asList(sent.get("to_uid"), sent.get("title"), sent.get("content")));
        Set<String> pics = new TreeSet<>();
        // Each uploaded file's content equals its name (see complain()), so reading each URL
        // yields the names, sorted by the TreeSet.
        for (String url : sent.get("images").split(",")) pics.add(new Scanner(new URL(url).openStream()).next());
        assertEquals("[a.jpg, c.jpg]", pics.toString());
    }

    private static ComplainActivity complain() throws Exception {
        // Writes three small files into the public Pictures folder, each containing its own name;
        // the gallery lists this folder.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String n : "a.jpg b.jpg c.jpg".split(" ")) java.nio.file.Files.write(new File(dir, n).toPath(), n.getBytes());
        return open(ComplainActivity.class, "toUid", "10002");
    }

    private static GridView pick(ComplainActivity c, int cell, String... names) {
        GridView grid = c.findViewById(picture_rv);
        // The clicked grid cell opens the gallery dialog; the named files are checked, then
        // confirmed, and idle lets the grid update.
        grid.getChildAt(cell).performClick();
        for (String n : names) tap(n);
        tap("确定");
        idle();
        return grid;
    }

    @Test
    public void complainTakesThreePicturesInAll() throws Exception {
        ComplainActivity c = complain();
        // After two pictures only one more is allowed, so checking a.jpg after c.jpg is refused
        // with a toast, leaving 3 in the grid adapter.
        pick(c, 0, "a.jpg", "b.jpg");
        assertEquals(3, pick(c, 2, "c.jpg", "a.jpg").getAdapter().getCount());
        assertEquals("你最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSentAndCloses() throws Exception {
        FeedbackActivity a = open(FeedbackActivity.class);
        ((EditText) a.findViewById(edt_feedback)).setText("很好用");
        a.findViewById(btn_feedback_submit).performClick();
        waitFor(a::isFinishing);
        // The first form posted to the server carries the feedback text as content.
        assertEquals("很好用", server.posts().get(0).get("content"));
    }
}
