/*
 * Robolectric tests of the moments feed on the main screen, the moment page, the photo viewer and
 * posting. Every test signs in as user 10001 on a fresh StubServer and drives the resulting main
 * screen. The helpers read rows through MomentsAdapter data, tap views by id or by text, pick
 * options in the latest dialog, and read intents started from main. They also build activities
 * from those intents, add moments for any user through the API, and swipe the feed's parent view
 * to refresh or load more.
 */
package com.welverex.majiabao;

import static com.welverex.majiabao.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.welverex.majiabao.home.activity.*;
import com.welverex.majiabao.home.adapter.MeetAdapter;
import com.welverex.majiabao.mine.activity.*;
import com.welverex.majiabao.moments.activity.*;
import com.welverex.majiabao.moments.adapter.MomentsAdapter;
import com.welverex.majiabao.moments.bean.MomentsListBean;
import com.welverex.server.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        main = signIn("13800000001", "123456");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    RecyclerView meet() throws Exception {
        // Switches to the moments tab and waits until the feed has at least one row.
        tap(main, R.id.star_love_rb);
        idle();
        RecyclerView rv = main.findViewById(R.id.mon_rv);
        waitFor(() -> n(rv) > 0);
        return rv;
    }

    static int n(RecyclerView rv) { return rv.getAdapter().getItemCount(); }

    static MomentsListBean.ListBean item(RecyclerView rv, int i) { return ((MomentsAdapter) rv.getAdapter()).getData().get(i); }

    static String text(RecyclerView rv, int i) { return item(rv, i).getContent(); }

    static void tap(Object o, int id) {
        (o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id)).performClick();
    }

    static boolean tap(View v, String t) {
        // && binds tighter than ||: a CheckBox matches when t is null, otherwise any TextView with
        // exactly text t matches; once matched, the method returns true whether or not the click
        // was handled.
        if (v instanceof CheckBox && t == null || v instanceof TextView && ((TextView) v).getText().toString().equals(t)) {
            return v.performClick() || true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), t)) return true;
        }
        return false;
    }

    /**
     * Fails the test when the latest dialog has no matching view.
     */
    static void choose(String t) { assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), t)); }

    Intent next(Class<?> cls) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    <T extends Activity> T start(Class<T> cls, Intent i) {
        // setClass points the intent at cls, so intents read from main, or made empty, start the
        // intended screen.
        return Robolectric.buildActivity(cls, i.setClass(main, cls)).setup().get();
    }

    Activity info(String id) { return start(MomentsInfoActivity.class, new Intent().putExtra("moments_id", id)); }

    /**
     * Posts a moment as uid, using the "token-" plus uid form of the token.
     */
    void add(String uid, String content) throws Exception {
        URLConnection c = new URL(server.url() + "api/Third.Moments/addMoments").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=token-" + uid + "&content=" + content).getBytes());
        c.getInputStream().close();
    }

    static void drag(RecyclerView rv, int to, float from) {
        rv.scrollToPosition(to);
        // Idles two seconds of main-looper time so the scroll settles before the swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Twelve events on the parent: DOWN at k=0, UP at k=11, MOVEs between, with y = from +
        // (350 - 2*from) * min(k,10) / 10. For example, from=300 ends at 50, swiping 250 px up to
        // load more; from=50 ends at 300, pulling 250 px down to refresh.
        for (int k = 0; k <= 11; k++)
            ((View) rv.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, k, k == 0 ? 0 : k == 11 ? 1 : 2,
                    100, from + (350 - 2 * from) * Math.min(k, 10) / 10, 0));
    }

    @Test
    public void feedFiltersPagesAndRefreshes() throws Exception {
        // User 10002's 21 moments fill the women filter's first page with m20 down to m1, newest
        // first.
        for (int k = 0; k < 21; k++) add("10002", "m" + k);
        RecyclerView rv = meet();
        tap(main, R.id.tv_home_woman);
        waitFor(() -> "m20".equals(text(rv, 0)) && n(rv) == 20);
        drag(rv, 19, 300);
        waitFor(() -> n(rv) == 25);
        // The second page adds five rows: m0 and then the older sample moments, down to 新画的一张小画.
        assertEquals(asList("m0", "新画的一张小画"), asList(text(rv, 20), text(rv, 24)));
        add("10004", "man");
        tap(main, R.id.tv_home_all);
        waitFor(() -> "man".equals(text(rv, 0)) && n(rv) == 20);
        add("10003", "newest");
        // A pull from the top must bring the newest moment first and reset the feed to 20 rows.
        drag(rv, 0, 50);
        waitFor(() -> "newest".equals(text(rv, 0)) && n(rv) == 20);
        drag(rv, 19, 300);
        waitFor(() -> n(rv) > 20);
        // Walks back from the last row to the signed-in user's last moment, whose menu offers
        // delete.
        int own = n(rv) - 1;
        while (!"10001".equals(item(rv, own).getUid())) own--;
        rv.scrollToPosition(own);
        idle();
        tap(rv.findViewHolderForAdapterPosition(own).itemView, R.id.tv_report);
        choose("删除");
        waitFor(() -> n(rv) == 20);
    }

    @Test
    public void feedRowsReportOpenAndDelete() throws Exception {
        RecyclerView rv = meet();
        // The feed starts with sample moments: row 0 is by user 10004, row 1 is the viewer's own
        // moment 6.
        assertTrue(texts(rv).contains("看过，很感人"));
        tap(rv.getChildAt(0), R.id.tv_report);
        choose("举报");
        assertEquals("10004", next(ComplainActivity.class).getStringExtra("toUid"));
        tap(rv.getChildAt(0), R.id.iv_head);
        assertEquals("10004", next(PersonDataActivity.class).getStringExtra("user_uid"));
        tap(rv.getChildAt(1), R.id.tv_comments);
        assertEquals("6", next(MomentsInfoActivity.class).getStringExtra("moments_id"));
        tap(rv.getChildAt(1), R.id.tv_report);
        choose("删除");
        // Deleting moment 6 leaves 3 rows, with the gym moment moving up to position 1.
        waitFor(() -> n(rv) == 3 && "有人一起去健身房吗".equals(text(rv, 1)));
    }

    @Test
    public void momentPage() throws Exception {
        Activity a = info("2");
        RecyclerView rv = a.findViewById(R.id.rcy_comment);
        // Moment 2 by 小雨 starts with two comments.
        waitFor(() -> n(rv) == 2);
        assertTrue(texts(a).containsAll(asList("小雨", "新画的一张小画", "2024-05-01 12:15", "2", "画得真好")));
        assertEquals(R.mipmap.icon_woman_mj, shadowOf(((ImageView) a.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
        ((EditText) a.findViewById(R.id.edt_send_text)).setText("好看");
        tap(a, R.id.img_release_moment);
        // Sending a comment raises the shown count to 3 and appends the comment as the third list
        // item.
        waitFor(() -> texts(a).contains("3"));
        assertEquals("好看", ((MeetAdapter) rv.getAdapter()).getData().get(2).getContent());
        tap(a, R.id.img_content);
        assertEquals(asList(server.url() + "images/sample/moment2.png"), next(PhotoSquareActivity.class).getStringArrayListExtra("photo_urls"));
        tap(a, R.id.img_jubao);
        choose("举报");
        assertEquals("10002", next(ComplainActivity.class).getStringExtra("toUid"));
        tap(a, R.id.img_jubao);
        choose("拉黑");
        waitFor(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        // Moment 1 is the viewer's own, so its menu offers 删除, and deleting closes the page.
        Activity own = info("1");
        waitFor(() -> texts(own).contains("阿杰"));
        tap(own, R.id.img_jubao);
        choose("删除");
        waitFor(own::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoPageFromPosition() {
        Activity p = start(PhotoSquareActivity.class, new Intent().putExtra("positiond", 1)
                .putStringArrayListExtra("photo_urls", new ArrayList<>(asList("a", "b", "c"))));
        // The index is zero-based and the label one-based, so position 1 of three shows "2/3".
        assertTrue(texts(p).contains("2/3"));
    }

    Activity edit(boolean picture) throws Exception {
        tap(main, R.id.img_release_mon);
        Activity e = start(EditActivity.class, next(EditActivity.class));
        if (picture) {
            tap(e, R.id.img_add);
            // choose(null) checks the first CheckBox in the gallery dialog before confirming.
            choose(null);
            choose("确定");
            waitFor(() -> e.findViewById(R.id.img_del).getVisibility() == View.VISIBLE);
        }
        return e;
    }

    void post(Activity e, String text) throws Exception {
        ((EditText) e.findViewById(R.id.circle_edt)).setText(text);
        tap(e, R.id.iv_fabu);
        waitFor(e::isFinishing);
    }

    @Test
    public void postTextAndPicture() throws Exception {
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.png");
        // Copies a sample image from the server into Pictures so the gallery can list it, and
        // grants the image read permission.
        pic.getParentFile().mkdirs();
        Files.copy(new URL(server.url() + "images/sample/x.png").openStream(), pic.toPath());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity e = edit(true);
        // The first post removes its picture and the second keeps it, so only "带图" carries an
        // image.
        tap(e, R.id.img_del);
        post(e, "无图");
        post(edit(true), "带图");
        RecyclerView rv = meet();
        assertEquals(asList("带图", "无图"), asList(text(rv, 0), text(rv, 1)));
        assertTrue(item(rv, 1).getImgs().isEmpty());
        String url = item(rv, 0).getImgs().get(0);
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.img_content).getVisibility());
        // The uploaded image must be served with the same length as the local file.
        assertEquals(pic.length(), new URL(url).openConnection().getContentLengthLong());
    }

    @Test
    public void emptyInputsAndOwnAvatar() throws Exception {
        RecyclerView rv = meet();
        // Row 1 is the viewer's own moment, so tapping its avatar must start nothing.
        tap(rv.getChildAt(1), R.id.iv_head);
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(info("6"), R.id.img_release_moment);
        // Sending an empty comment on moment 6 must only show a toast.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        Activity e = edit(false);
        // Posting with empty text must show a toast and keep the editor open.
        tap(e, R.id.iv_fabu);
        assertEquals("请输入发布内容", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
    }
}
