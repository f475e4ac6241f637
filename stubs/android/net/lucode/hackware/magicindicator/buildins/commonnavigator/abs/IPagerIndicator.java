// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the indicator interface. The
// real library hands the title positions over as its own PositionData class; this stand-in hands
// them over as android.graphics.Rect (the title's bounds inside the navigator).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * 导航条上的指示器（如标题下的横线）
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** 各标题在导航条中的位置，布局后给出 */
    void onPositionDataProvide(List<Rect> dataList);
}
