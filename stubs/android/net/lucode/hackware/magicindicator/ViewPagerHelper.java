// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): ViewPagerHelper, which keeps a
// MagicIndicator in step with a support ViewPager. Only the member this app calls.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/**
 * 把 ViewPager 的翻页事件转给 MagicIndicator。
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // 绑定时先对齐到当前页
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
