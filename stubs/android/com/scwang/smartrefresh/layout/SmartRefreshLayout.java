// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): pull down at the top refreshes, pull up at the end loads more.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;
    private final TextView header = line("下拉可以刷新"), footer = line("上拉加载更多");
    private final int h = (int) (60 * getResources().getDisplayMetrics().density);
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private int state, spinner;
    private float downY, startY;
    private ValueAnimator animator;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView line(String text) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setTextColor(0xFF666666);
        t.setText(text);
        return t;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(header, new LayoutParams(-1, h, Gravity.TOP));
        addView(footer, new LayoutParams(-1, h, Gravity.BOTTOM));
        move(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        drag(e);
        return true;
    }

    private boolean drag(MotionEvent e) {
        float y = e.getY();
        View content = getChildAt(0);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE && Math.abs(y - downY) > slop) {
                    if (y > downY && !content.canScrollVertically(-1)) {
                        state = PULL_DOWN;
                    } else if (y < downY && loadMoreListener != null && !content.canScrollVertically(1)) {
                        state = PULL_UP;
                    } else {
                        break;
                    }
                    startY = downY + (y > downY ? slop : -slop);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                int max = h * 5 / 2, offset = (int) ((y - startY) / 2);
                if (state == PULL_DOWN) {
                    move(Math.max(0, Math.min(offset, max)));
                    header.setText(spinner >= h ? "释放立即刷新" : "下拉可以刷新");
                } else if (state == PULL_UP) {
                    move(Math.min(0, Math.max(offset, -max)));
                    footer.setText(-spinner >= h ? "释放立即加载" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = e.getActionMasked() == MotionEvent.ACTION_UP;
                if (state == PULL_DOWN && up && spinner >= h) {
                    state = REFRESHING;
                    header.setText("正在刷新...");
                    animateTo(h);
                    // Without a refresh listener the header stays open until finishRefresh is
                    // called; the library then finishes it by itself after three seconds.
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (state == PULL_UP && up && -spinner >= h) {
                    state = LOADING;
                    footer.setText("正在加载...");
                    animateTo(-h);
                    loadMoreListener.onLoadMore(this);
                } else if (state < REFRESHING) {
                    state = IDLE;
                    animateTo(0);
                }
        }
        return state == PULL_DOWN || state == PULL_UP;
    }

    private void move(int s) {
        spinner = s;
        getChildAt(0).setTranslationY(s);
        header.setTranslationY(s - h);
        footer.setTranslationY(s + h);
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (spinner == target) {
            return;
        }
        animator = ValueAnimator.ofInt(spinner, target).setDuration(250);
        animator.addUpdateListener(a -> move((Integer) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> {
            if (state == REFRESHING) {
                state = IDLE;
                header.setText("刷新完成");
                animateTo(0);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            footer.setText("上拉加载更多");
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }
}
