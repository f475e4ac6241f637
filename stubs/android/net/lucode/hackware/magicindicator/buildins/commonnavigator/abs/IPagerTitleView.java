// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the title view interface, only
// the members the navigator calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * 导航条上的一个标题
 */
public interface IPagerTitleView {

    /** 被选中 */
    void onSelected(int index, int totalCount);

    /** 未被选中 */
    void onDeselected(int index, int totalCount);
}
