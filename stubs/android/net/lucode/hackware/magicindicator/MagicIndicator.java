// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): hosts a navigator and hands it the page events.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MagicIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    private CommonNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        removeAllViews();
        mNavigator = navigator;
        addView(navigator, -1, -1);
        navigator.onAttachToMagicIndicator();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mNavigator.onPageSelected(position);
    }

    /**
     * Scroll-state changes are dropped in this stub, whereas MagicIndicator passes them on to its
     * navigator.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
