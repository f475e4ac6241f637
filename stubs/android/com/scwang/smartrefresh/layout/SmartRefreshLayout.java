// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): a ViewGroup wrapped
// around one scrolling child (a RecyclerView in this app). Pulling down while the child is at its
// top starts a refresh; pulling up while it is at its end starts a load-more. Only the members this
// app calls, under the library's public names; the header and footer are plain text lines.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 下拉刷新、上拉加载布局。XML 中只放一个内容子 View。
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    /** 显示拖动高度 / 手指拖动距离（阻尼） */
    private static final float DRAG_RATE = 0.5f;
    /** 最大拖动高度 / 头部（底部）高度 */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int REBOUND_DURATION = 250;

    private View mRefreshContent;
    private TextView mHeaderView;
    private TextView mFooterView;
    private int mHeaderHeight;
    private int mFooterHeight;

    private int mState = STATE_NONE;
    /** 当前偏移：正数为下拉，负数为上拉 */
    private int mSpinner;
    private ValueAnimator mReboundAnimator;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mDragStartY;
    private boolean mIsBeingDragged;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density + 0.5f);
        mFooterHeight = (int) (50 * density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = createLineView(context, "下拉可以刷新");
        mFooterView = createLineView(context, "上拉加载更多");
    }

    private static TextView createLineView(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#666666"));
        view.setTextSize(14);
        view.setText(text);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureParts();
    }

    /** 内容为第一个子 View；头部与底部加在其后 */
    private void ensureParts() {
        if (mRefreshContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mRefreshContent = child;
                    break;
                }
            }
        }
        if (mHeaderView.getParent() == null) {
            addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        }
        if (mFooterView.getParent() == null) {
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (mRefreshContent != null && mRefreshContent.getVisibility() != GONE) {
            LayoutParams lp = mRefreshContent.getLayoutParams();
            mRefreshContent.measure(getChildMeasureSpec(widthMeasureSpec, paddingH, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, paddingV, lp.height));
            contentWidth = mRefreshContent.getMeasuredWidth();
            contentHeight = mRefreshContent.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(contentWidth + paddingH, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentHeight + paddingV, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int lineWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - paddingH), MeasureSpec.EXACTLY);
        mHeaderView.measure(lineWidthSpec, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        mFooterView.measure(lineWidthSpec, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = r - l;
        int height = b - t;
        if (mRefreshContent != null && mRefreshContent.getVisibility() != GONE) {
            mRefreshContent.layout(left, top, left + mRefreshContent.getMeasuredWidth(),
                    top + mRefreshContent.getMeasuredHeight());
        }
        // 头部在顶边之上、底部在底边之下，随偏移移入
        mHeaderView.layout(left, top - mHeaderHeight, width - getPaddingRight(), top);
        int bottom = height - getPaddingBottom();
        mFooterView.layout(left, bottom, width - getPaddingRight(), bottom + mFooterHeight);
        applySpinner();
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfNeeded(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfNeeded(ev);
                }
                if (mIsBeingDragged) {
                    onDrag(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    onRelease();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    mState = STATE_NONE;
                    animateSpinner(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 竖直移动超过 touchSlop 时：向下且内容已在顶部则开始下拉；向上且内容已到底部（并设置了加载监听）则开始上拉。
     */
    private void startDragIfNeeded(MotionEvent ev) {
        if (mState == STATE_REFRESHING || mState == STATE_LOADING) {
            return;
        }
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
            return;
        }
        if (dy > 0 && !mRefreshContent.canScrollVertically(-1)) {
            mState = STATE_PULL_DOWN;
            mDragStartY = mDownY + mTouchSlop;
        } else if (dy < 0 && mLoadMoreListener != null && !mRefreshContent.canScrollVertically(1)) {
            mState = STATE_PULL_UP;
            mDragStartY = mDownY - mTouchSlop;
        } else {
            return;
        }
        mIsBeingDragged = true;
        if (mReboundAnimator != null) {
            mReboundAnimator.cancel();
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onDrag(float y) {
        float offset = (y - mDragStartY) * DRAG_RATE;
        if (mState == STATE_PULL_DOWN) {
            int max = (int) (mHeaderHeight * MAX_DRAG_RATE);
            moveSpinner((int) Math.max(0, Math.min(offset, max)));
            mHeaderView.setText(mSpinner >= mHeaderHeight ? "释放立即刷新" : "下拉可以刷新");
        } else if (mState == STATE_PULL_UP) {
            int max = (int) (mFooterHeight * MAX_DRAG_RATE);
            moveSpinner((int) Math.min(0, Math.max(offset, -max)));
            mFooterView.setText(-mSpinner >= mFooterHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void onRelease() {
        if (mState == STATE_PULL_DOWN && mSpinner >= mHeaderHeight) {
            mState = STATE_REFRESHING;
            mHeaderView.setText("正在刷新...");
            animateSpinner(mHeaderHeight);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (mState == STATE_PULL_UP && -mSpinner >= mFooterHeight) {
            mState = STATE_LOADING;
            mFooterView.setText("正在加载...");
            animateSpinner(-mFooterHeight);
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
        } else {
            mState = STATE_NONE;
            animateSpinner(0);
        }
    }

    // ---------------------------------------------------------------- offset

    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        applySpinner();
    }

    private void applySpinner() {
        if (mRefreshContent != null) {
            mRefreshContent.setTranslationY(mSpinner);
        }
        mHeaderView.setTranslationY(Math.max(mSpinner, 0));
        mFooterView.setTranslationY(Math.min(mSpinner, 0));
    }

    private void animateSpinner(int target) {
        if (mReboundAnimator != null) {
            mReboundAnimator.cancel();
        }
        if (mSpinner == target) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(mSpinner, target);
        animator.setDuration(REBOUND_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
            }
        });
        final int end = target;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mReboundAnimator == animation) {
                    mReboundAnimator = null;
                    moveSpinner(end);
                }
            }
        });
        mReboundAnimator = animator;
        animator.start();
    }

    // ---------------------------------------------------------------- RefreshLayout

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REFRESHING) {
                    mState = STATE_NONE;
                    mHeaderView.setText("刷新完成");
                    animateSpinner(0);
                }
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            mState = STATE_NONE;
            mFooterView.setText("上拉加载更多");
            animateSpinner(0);
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }
}
