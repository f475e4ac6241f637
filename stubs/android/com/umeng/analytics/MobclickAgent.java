// Stand-in for the Umeng analytics SDK (com.umeng.analytics): MobclickAgent. Analytics only, so this
// is a plain no-op stand-in; it sends nothing anywhere. Only the member this app calls.
package com.umeng.analytics;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** 账号登出统计：此替身不做任何事 */
    public static void onProfileSignOff() {
    }
}
