// Stand-in for XPopup (com.lxj.xpopup): PopupInfo, the options a Builder hands to a popup. Only the
// two options this app sets.
package com.lxj.xpopup.core;

public class PopupInfo {
    /** 软键盘弹出时弹窗是否上移 */
    public Boolean isMoveUpToKeyboard = true;
    /** 消失时是否销毁内容 */
    public boolean isDestroyOnDismiss = false;
}
