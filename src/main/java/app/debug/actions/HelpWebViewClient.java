/*
 * Tracks each help-page load through shared fields on HelpActivity and feeds page parameters to
 * it. On each page start it bumps loadCount, stamps lastEventTime and resets the injection fields.
 * It then serialises app, color and layout settings with the bridge's Gson and hands each to
 * injectSessionStorage, tagged with that load number. Page finish logs timing and injection state
 * and schedules a delayed task. Resource and HTTP errors are only logged, SSL errors cancel the
 * load, and every navigation is reloaded inside the same WebView.
 */
package app.debug.actions;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravelio.glasses.bean.AppParams;
import com.dravelio.glasses.bean.ColorsConfig;
import com.dravelio.glasses.bean.OtherConfig;
import com.dravelio.glasses.home.setting.HelpActivity;

import java.util.Locale;

import app.binding.DeviceCache;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import dialogue.Runnable_Reload;
import com.google.gson.Gson;
import storage.KeyValueStore;

// 帮助中心 WebView 的页面回调：处理页面开始/结束、错误及跳转拦截，驱动网页桥接参数注入
public final class HelpWebViewClient extends WebViewClient {

    public final HelpActivity activity;

    public HelpWebViewClient(HelpActivity helpActivity) {
        this.activity = helpActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        HelpActivity helpActivity = this.activity;
        // Elapsed time is measured from the last onPageStarted stamp and stays -1 when no start
        // was recorded; for example, a start stamp at 1000 ms and a finish at 1450 ms logs 450.
        long elapsedMs = helpActivity.lastEventTime == 0 ? -1L : SystemClock.elapsedRealtime() - helpActivity.lastEventTime;
        AppLog.logMessage(new StringBuilder().append("onPageFinished, activity=").append(System.identityHashCode(helpActivity)).append(", load=").append(helpActivity.loadCount).append(", url=").append(str).append(", currentUrl=").append(webView.getUrl()).append(", elapsedMs=").append(elapsedMs).append(", injectionRequested=").append(helpActivity.injectionRequested).append(", injectionCallbacks=").append(helpActivity.injectionCallbacks).toString());
        webView.postDelayed(new Runnable_Reload(this, 5), 450L);
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        HelpActivity helpActivity = this.activity;
        // loadCount identifies this load, and every injectSessionStorage call below passes the
        // same value i, so each injection can be matched to the page load that requested it.
        int i = helpActivity.loadCount + 1;
        helpActivity.loadCount = i;
        helpActivity.lastEventTime = SystemClock.elapsedRealtime();
        // Both injection fields are reset before anything else runs for this load, so values from
        // a previous page never show up in the finish log; injectionRequested is set again once
        // injection starts.
        helpActivity.injectionRequested = false;
        helpActivity.injectionCallbacks = 0;
        AppLog.logMessage(new StringBuilder().append("onPageStarted, activity=").append(System.identityHashCode(helpActivity)).append(", load=").append(i).append(", url=").append(str).toString());
        HelpScriptBridge helpScriptBridge = new HelpScriptBridge();
        helpActivity.injectionRequested = true;
        int i2 = System.identityHashCode(helpActivity);
        boolean z = DeviceCache.hasDeviceAddress();
        KeyValueStore prefs = PrefsHolder.prefs;
        // Only presence flags are logged for the device id, firmware versions and name, never
        // their values; isEmpty(...) ^ true is simply the negation.
        AppLog.logMessage(new StringBuilder().append("inject params requested, activity=").append(i2).append(", load=").append(i).append(", pageUrl=").append(str).append(", bound=").append(z).append(", deviceIdPresent=").append(TextUtils.isEmpty(prefs.preferences.getString("device_id", "")) ^ true).append(", coreFirmwarePresent=").append(TextUtils.isEmpty(DeviceCache.getPref("device_firmware_version")) ^ true).append(", visionFirmwarePresent=").append(TextUtils.isEmpty(DeviceCache.getPref("device_allwinner_firmware_version")) ^ true).append(", deviceNamePresent=").append(TextUtils.isEmpty(DeviceCache.getPref("device_name")) ^ true).toString());
        Locale locale = Locale.getDefault();
        // Builds a language-country tag from the default locale, so en and US give en-US; a locale
        // with no country yields a trailing dash such as en-.
        String languageTag = locale.getLanguage() + "-" + locale.getCountry();
        // The firmware field joins the core and vision firmware versions with a comma; the device
        // id falls back to an empty string when none is stored.
        AppParams appParams = new AppParams(languageTag, 4, "DA ECHO", true, true, prefs.preferences.getString("device_id", ""), DeviceCache.getPref("device_firmware_version") + "," + DeviceCache.getPref("device_allwinner_firmware_version"), DeviceCache.getPref("device_name"), true);
        Gson jSONUtil = helpScriptBridge.json;
        String str2 = jSONUtil.toJson(appParams);
        // The three session-storage keys are injected in a fixed order: appParams, then
        // colorsConfig, then otherConfig.
        helpActivity.injectSessionStorage(i, "appParams", str2);
        String str4 = jSONUtil.toJson(new ColorsConfig("#000000FF", "#000000FF", "#000000FF", "#000000FF", "#000000FF", "#000000FF", "#FFFFFFFF", "#999999FF", "#FFFFFF4D", "#FFFFFF33", "#FFFFFF14", "#000000FF", "#FFFFFFFF", "#00000099", "#FFFFFFFF", "#FF525CFF"));
        helpActivity.injectSessionStorage(i, "colorsConfig", str4);
        helpActivity.injectSessionStorage(i, "otherConfig", jSONUtil.toJson(new OtherConfig("8px 8px 8px 8px", "6px 6px 6px 6px", "40px 40px 40px 40px", "8px 8px 8px 8px", "")));
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        AppLog.logTrace(new StringBuilder().append("onReceivedError, url=").append(webResourceRequest.getUrl()).append(", mainFrame=").append(webResourceRequest.isForMainFrame()).append(", code=").append(webResourceError.getErrorCode()).append(", description=").append(webResourceError.getDescription()).toString());
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        AppLog.logTrace(new StringBuilder().append("onReceivedHttpError, url=").append(webResourceRequest.getUrl()).append(", mainFrame=").append(webResourceRequest.isForMainFrame()).append(", statusCode=").append(webResourceResponse.getStatusCode()).toString());
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        AppLog.logTrace(new StringBuilder().append("onReceivedSslError, error=").append(sslError).toString());
        // The load that hit the certificate error is cancelled rather than continued.
        sslErrorHandler.cancel();
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        AppLog.logMessage(new StringBuilder().append("shouldOverrideUrlLoading, url=").append(webResourceRequest.getUrl()).append(", mainFrame=").append(webResourceRequest.isForMainFrame()).toString());
        // -16777216 is opaque black (0xFF000000), applied before the target URL is loaded.
        webView.setBackgroundColor(-16777216);
        // Every navigation is loaded directly in this WebView, and returning true stops the
        // default handling.
        webView.loadUrl(webResourceRequest.getUrl().toString());
        return true;
    }
}
