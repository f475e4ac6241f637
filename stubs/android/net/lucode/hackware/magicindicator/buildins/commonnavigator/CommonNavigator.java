// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): CommonNavigator, a row of titles over an indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private LinearLayout mTitles;
    private IPagerIndicator mIndicator;
    private int mPosition;
    private float mOffset;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
    }

    public void onAttachToMagicIndicator() {
        removeAllViews();
        Context context = getContext();
        mIndicator = mAdapter.getIndicator(context);
        addView((View) mIndicator, -1, -1);
        mTitles = new LinearLayout(context);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // In this stub the titles sit in a plain LinearLayout that never scrolls, whereas the
            // library's CommonNavigator puts them in a HorizontalScrollView when adjust mode is
            // off and scrolls to the selected title.
            mTitles.addView((View) mAdapter.getTitleView(context, i),
                    new LinearLayout.LayoutParams(mAdjustMode ? 0 : -2, -1, mAdjustMode ? 1 : 0));
        }
        addView(mTitles, -1, -1);
        onPageSelected(mPosition);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        List<Rect> rects = new ArrayList<>();
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            View child = mTitles.getChildAt(i);
            rects.add(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
        }
        mIndicator.onPositionDataProvide(rects);
        mIndicator.onPageScrolled(mPosition, mOffset, 0);
    }

    /**
     * This stub only moves the indicator, whereas the library also tells each title view how far
     * it is entering or leaving.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            IPagerTitleView title = (IPagerTitleView) mTitles.getChildAt(i);
            if (i == position) {
                title.onSelected(i, mTitles.getChildCount());
            } else {
                title.onDeselected(i, mTitles.getChildCount());
            }
        }
    }
}
