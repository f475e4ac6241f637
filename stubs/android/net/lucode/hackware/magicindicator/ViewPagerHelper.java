// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): ViewPagerHelper keeps a MagicIndicator in step with a ViewPager.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {
    public static void bind(MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(magicIndicator);
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
