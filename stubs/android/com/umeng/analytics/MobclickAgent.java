// Stand-in for Umeng analytics (com.umeng.analytics): MobclickAgent, which here sends nothing.
package com.umeng.analytics;

public class MobclickAgent {
    /**
     * Does nothing here, unlike Umeng.
     */
    public static void onProfileSignOff() {
    }
}
