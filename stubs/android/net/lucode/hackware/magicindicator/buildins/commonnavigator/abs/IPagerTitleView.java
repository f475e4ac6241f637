// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): IPagerTitleView, one title of the navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /**
     * The library's onEnter and onLeave callbacks are not declared here.
     */
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
