/*
 * Robolectric checks of the channel pages on the follow tab, the game screen and the invitation
 * form. Each test runs against a fresh stub server with the user 13800000001 signed in. Small
 * helpers find views by exact text, climb from a text to its row, click inside the latest dialog,
 * and open channel i by clicking its two-character title. Every wait goes through waitFor, so HTTP
 * answers have arrived before anything is asserted. The first channel is expected to start with
 * exactly the RAIN and MORNING posts.
 */
package com.welverex.majiabao;

import static com.welverex.majiabao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.welverex.majiabao.home.activity.*;
import com.welverex.majiabao.mine.activity.*;
import com.welverex.majiabao.moments.activity.EditActivity;
import com.welverex.majiabao.moments.adapter.MomentsAdapter;
import com.welverex.majiabao.moments.bean.MomentsListBean;
import com.welverex.server.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * Rows are located by these exact strings, so they must match the sample data character for
     * character.
     */
    static final String RAIN = "下雨了，适合听歌", MORNING = "早上好，今天天气不错";
    StubServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        main = signIn("13800000001", "123456");
        // Switching to the follow tab and idling lets its fragment and channel pager attach before
        // page() looks them up.
        main.findViewById(R.id.follow_rb).performClick();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals s. Buttons and edit boxes
     * match too, and unlike texts() hidden views are searched as well.
     */
    static View find(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), s);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Waits until the text exists, since a newly loaded list or dialog may not show it yet, then
     * clicks the first match.
     */
    static void click(View root, String s) throws Exception {
        waitFor(() -> find(root, s) != null);
        find(root, s).performClick();
    }

    static View dialog() {
        // Callers rely on the dialog they just opened being the most recent one shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    View page(int i) throws Exception {
        // The six channel titles are two characters each in one string, so channel i is the
        // substring from 2i to 2i+2; i = 2 takes characters 4 and 5.
        click(main.findViewById(R.id.magic_indicator), "旅行美食宠物美妆游戏影视".substring(2 * i, 2 * i + 2));
        Fragment[] f = {null};
        // A ViewPager fragment carries the tag android:switcher:<pager id>:<position>, which finds
        // channel i inside the fragment held in R.id.content. The one-element array lets the
        // lambda hand the fragment out.
        waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i)) != null);
        return f[0].getView();
    }

    static View row(View page, String content) throws Exception {
        waitFor(() -> find(page, content) != null);
        View v = find(page, content);
        while (v.findViewById(R.id.tv_follow) == null) v = (View) v.getParent();
        return v;
    }

    static void tap(View page, String content, int id) throws Exception {
        row(page, content).findViewById(id).performClick();
    }

    static void pull(View page, int from, int to) {
        // Advances the main looper by two seconds first, so delayed work from an earlier pull has
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View v = page.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Sends down, move, move, up (action codes 0, 2, 2, 1) at x 50. Down is at from and the
        // rest at to, so 50 to 400 pulls down to refresh and 400 to 50 pulls up to load more.
        for (int a : new int[]{0, 2, 2, 1}) v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 50, a == 0 ? from : to, 0));
    }

    static int rows(View page) {
        // Counts adapter items rather than views on screen, so rows scrolled out of view still
        // count.
        return ((RecyclerView) page.findViewById(R.id.moments_rv)).getAdapter().getItemCount();
    }

    static void delete(View page, String content) throws Exception {
        tap(page, content, R.id.tv_report);
        click(dialog(), "删除");
    }

    static void comment(View page) throws Exception {
        tap(page, RAIN, R.id.tv_comments);
        ((EditText) dialog().findViewById(R.id.et_comment)).setText("好听");
        dialog().findViewById(R.id.tv_send).performClick();
        // Success is read as the comment count showing "1", which assumes the RAIN post starts
        // with no comments.
        waitFor(() -> text(row(page, RAIN), R.id.tv_comments).equals("1"));
    }

    /**
     * Checks that the next started activity is class c and carries uid 10002 under key, the uid
     * the tests expect for the tapped post's author.
     */
    void opened(Class<?> c, String key) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals("10002", i.getStringExtra(key));
    }

    @Test
    public void channelListsItsCategoryRefreshesLoadsMoreAndReloadsAfterDelete() throws Exception {
        View p0 = page(0);
        row(p0, RAIN);
        assertEquals(2, rows(p0));
        int[] n = {0};
        // Twenty posts are added directly through HttpManager. The counter only rises in
        // onSuccess, so a failed request makes the wait time out.
        for (int i = 0; i < 20; i++) {
            HashMap<String, String> m = new HashMap<>(Collections.singletonMap("content", "m" + i));
            HttpManager.getInstance().request(new HttpCallback() {
                public void onSuccess(Object o) { n[0]++; }
                public void onFail(Object o) { }
            }, "post", m, "api/Third.Moments/addMoments");
        }
        waitFor(() -> n[0] == 20);
        // After the refresh, 20 of the 22 posts are shown; pulling up from row 19 must load the
        // remaining 2.
        pull(p0, 50, 400);
        waitFor(() -> rows(p0) == 20);
        ((RecyclerView) p0.findViewById(R.id.moments_rv)).scrollToPosition(19);
        pull(p0, 400, 50);
        waitFor(() -> rows(p0) == 22);
        ((RecyclerView) p0.findViewById(R.id.moments_rv)).scrollToPosition(21);
        delete(p0, MORNING);
        // Deleting a post reloads the channel from its first page, so the count drops to 20 rather
        // than 21.
        waitFor(() -> rows(p0) == 20);
    }

    @Test
    public void rowLikesCommentsReportsDeletesAndOpensProfile() throws Exception {
        View p0 = page(0);
        // Two taps on the like button: the first shows "1" and selects it, the second shows "赞"
        // and clears the selection.
        for (String c : new String[]{"1", "赞"}) {
            tap(p0, RAIN, R.id.tv_follow);
            waitFor(() -> text(row(p0, RAIN), R.id.tv_follow).equals(c));
            assertEquals(c.equals("1"), row(p0, RAIN).findViewById(R.id.tv_follow).isSelected());
        }
        comment(p0);
        tap(p0, RAIN, R.id.tv_report);
        // Report opens ComplainActivity with the author uid under toUid; the avatar opens
        // PersonDataActivity with it under user_uid.
        click(dialog(), "举报");
        opened(ComplainActivity.class, "toUid");
        tap(p0, RAIN, R.id.iv_head);
        opened(PersonDataActivity.class, "user_uid");
        delete(p0, MORNING);
        waitFor(() -> find(p0, MORNING) == null);
    }

    @Test
    public void releaseFromChannelPostsIntoThatChannel() throws Exception {
        View p2 = page(2);
        main.findViewById(R.id.img_release).performClick();
        // The editor is built from the exact intent main started, so anything main passed with it
        // reaches EditActivity.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.circle_edt)).setText("小猫");
        edit.findViewById(R.id.iv_fabu).performClick();
        waitFor(edit::isFinishing);
        // The new post must show up in channel 2 after a refresh there.
        pull(p2, 50, 400);
        row(p2, "小猫");
    }

    @Test
    public void gameShowsWinnerAndPlaysAgain() throws Exception {
        GameMJActivity game = Robolectric.buildActivity(GameMJActivity.class,
                new Intent(main, GameMJActivity.class).putExtra("user_uid", "10002")).setup().get();
        WebView wv = game.findViewById(R.id.wv_game_vest);
        assertEquals("http://web.game.example/activity/gobang/index.html", shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "welverex://gobang/win1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), "阿杰 获胜") != null);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "welverex://gobang/win2");
        waitFor(() -> find(dialog(), "小雨 获胜") != null);
        dialog().findViewById(R.id.btn_play_again).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Play again must close the dialog and reload the page exactly once.
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        game.findViewById(R.id.back_img).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void invitationChecksFieldsInOrderAndPublishes() throws Exception {
        ReleaseInvitationActivity a = Robolectric.buildActivity(ReleaseInvitationActivity.class).setup().get();
        View publish = a.findViewById(R.id.btn_release_invitation);
        publish.performClick();
        assertEquals("请输入活动内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edt_yy_content)).setText(" ");
        publish.performClick();
        assertEquals("请选择活动创建时间", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_activity_time).performClick();
        click(dialog(), "确定");
        String start = text(publish.getRootView(), R.id.tv_activity_time);
        assertTrue(start, start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        publish.performClick();
        assertEquals("请选择报名截止时间", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_end_time).performClick();
        click(dialog(), "确定");
        publish.performClick();
        // With both times picked, the space-only content gets past the earlier checks and is later
        // rejected with 请输入邀约内容; the screen must stay open.
        waitFor(() -> "请输入邀约内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.edt_yy_content)).setText("爬山");
        a.findViewById(R.id.tv_intype_1).performClick();
        // Choosing type 1 colours it with color_6033F0 and turns type 0 back to mj_color_c999999.
        assertEquals(a.getColor(R.color.color_6033F0), ((TextView) a.findViewById(R.id.tv_intype_1)).getCurrentTextColor());
        assertEquals(a.getColor(R.color.mj_color_c999999), ((TextView) a.findViewById(R.id.tv_intype_0)).getCurrentTextColor());
        publish.performClick();
        waitFor(a::isFinishing);
        // The invitation recorded by the stub server must carry type 1, the new content, and
        // exactly the start time shown on screen.
        Map<String, String> post = server.posts().get(0);
        assertEquals("1", post.get("invite_type"));
        assertEquals("爬山", post.get("content"));
        assertEquals(start, post.get("start_time"));
    }

    @Test
    public void commentCountsInItsChannelOnlyAndEmptiedChannelSaysNoData() throws Exception {
        MomentsAdapter a = new MomentsAdapter();
        a.setNewData(new ArrayList<>(Collections.singletonList(new MomentsListBean.ListBean())));
        // A fresh bean with no comment count becomes "1" after one increment.
        a.setUpdateItemCommentNum(a, 0);
        assertEquals("1", a.getData().get(0).getComment_num());
        comment(page(0));
        // After commenting in channel 0, the post in channel 1 must still show 2 comments.
        assertEquals("2", text(row(page(1), "新画的一张小画"), R.id.tv_comments));
        View p5 = page(5);
        delete(p5, "推荐一部电影：海上钢琴师");
        // Deleting that post must leave channel 5 showing the 暂无数据 empty state.
        waitFor(() -> texts(p5).contains("暂无数据"));
    }
}
