// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): IPagerIndicator, given the titles' bounds as Rects.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    /**
     * The library's onPageSelected and onPageScrollStateChanged callbacks are not declared here.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<Rect> dataList);
}
