/*
 * Receives the result of one script evaluated in the help page and logs it. Each callback carries
 * the load number and key it was created for. The activity's injectionCallbacks counter is raised
 * only while that load number still equals loadCount. A result arriving after a newer page load
 * has started is therefore logged with currentLoad=false but not counted.
 */
package app.debug.actions;

import android.webkit.ValueCallback;

import com.dravelio.glasses.home.setting.HelpActivity;


import text.StringUtils;

// 帮助中心网页注入 JS 的执行结果回调：统计当前加载的回调次数并记录日志
public final class HelpInjectCallback implements ValueCallback {

    public final HelpActivity activity;
    public final int loadIndex;
    public final String key;

    public HelpInjectCallback(HelpActivity helpActivity, int i, String str) {
        this.activity = helpActivity;
        this.loadIndex = i;
        this.key = str;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        HelpActivity helpActivity = this.activity;
        int i = helpActivity.loadCount;
        int i2 = this.loadIndex;
        boolean z = i2 == i;
        if (z) {
            helpActivity.injectionCallbacks++;
        }
        StringBuilder stringBuilder = new StringBuilder()
                .append("inject callback, activity=")
                .append(System.identityHashCode(helpActivity)).append(", load=").append(i2).append(", currentLoad=").append(z).append(", key=");
        StringUtils.appendPairs(stringBuilder, this.key, ", result=", str, ", callbackCount=");
        app.format.LogFormatter.appendAndLog(helpActivity.injectionCallbacks, stringBuilder);
    }
}
