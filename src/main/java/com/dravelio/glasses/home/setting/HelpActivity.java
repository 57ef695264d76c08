/*
 * Hosts the online help page in a WebView, with the title bar's left button acting as back.
 * onCreate enables JavaScript, file and content access and DOM storage, turns off caching and
 * blocks mixed content, then loads the help URL and installs the web and chrome clients.
 * injectSessionStorage writes a JSON string into the page's sessionStorage and reports back
 * through HelpInjectCallback. The lifecycle methods forward pause and resume to the WebView, and
 * onDestroy answers any pending file chooser before destroying the view.
 */
package com.dravelio.glasses.home.setting;

import app.debug.actions.HelpChromeClient;
import app.debug.actions.HelpInjectCallback;
import app.debug.actions.HelpWebViewClient;
import app.databinding.WebViewBinding2;
import app.delegate.ResultDispatcher;
import app.format.LogFormatter;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.ActivityResultLauncher;
import app.listeners.BackPressedCallback;
import app.log.AppLog;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import androidx.activity.result.contract.ActivityResultContracts;

import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity implements OnTitleBarListener {
    public WebViewBinding2 binding;
    /**
     * Pending file chooser callback from the WebView. If it is still held in onDestroy, it is
     * answered with null there, so the page is not left waiting.
     */
    public ValueCallback filePathCallback;

    public int injectionCallbacks;
    public boolean injectionRequested;
    /**
     * Registered in the constructor because result launchers must be registered before the
     * activity is started. Results go to ResultDispatcher with tag 12.
     */
    public final ActivityResultLauncher fileChooserLauncher;

    /**
     * In this code, loadCount, injectionRequested and injectionCallbacks are only read for the
     * onDestroy log.
     */
    public int loadCount;
    public long lastEventTime;

    public HelpActivity() {
        this.fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ResultDispatcher(this, 12)
        );
    }

    @Override
    public final void onLeftClick(TitleBar titleBar) {
        // Routes the title bar's left click through the dispatcher, so the BackPressedCallback
        // added in onCreate handles it just like the system back.
        getOnBackPressedDispatcher().onBackPressed();
    }

    public final void injectSessionStorage(int load, String key, String json) {
        // The JSON value is passed as a quoted JS string literal so quotes in it cannot break the script
        String script = LogFormatter.concat("sessionStorage.setItem('", key, "', ", JSONObject.quote(json), ");");
        // Only the JSON length is logged, not its content.
        AppLog.logMessage("inject script, load=" + load + ", key=" + key + ", jsonLength=" + json.length());
        binding.webView.evaluateJavascript(script, new HelpInjectCallback(this, load, key));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int identityHashCode = System.identityHashCode(this);
        String message = "onCreate, activity=" + identityHashCode + ", hasSavedState=" + (savedInstanceState != null);
        AppLog.logMessage(message);
        binding = WebViewBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The callback is bound to this activity's lifecycle, so the dispatcher drops it when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 14));
        binding.titleBar.setOnTitleBarListener(this);
        WebSettings settings = binding.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // The page load is issued before the clients are installed, and this message records that
        // order.
        String loadMessage = "loadUrl requested before WebViewClient installed, url=https://help.example/v2";
        AppLog.logMessage(loadMessage);
        binding.webView.loadUrl("https://help.example/v2");
        binding.webView.setWebViewClient(new HelpWebViewClient(this));
        binding.webView.setWebChromeClient(new HelpChromeClient(this));

        String installedMessage = "WebViewClient and WebChromeClient installed, activity=" + System.identityHashCode(this);
        AppLog.logMessage(installedMessage);
    }

    @Override
    public final void onDestroy() {
        StringBuilder builder = new StringBuilder("onDestroy, activity=").append(System.identityHashCode(this))
                .append(", load=").append(this.loadCount).append(", injectionRequested=").append(this.injectionRequested)
                .append(", injectionCallbacks=");
        LogFormatter.appendAndLog(this.injectionCallbacks, builder);
        ValueCallback valueCallback = this.filePathCallback;
        // Passing null tells the page that no file was chosen. Clearing the field keeps the
        // callback from being answered twice.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
        binding.webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        int identityHashCode = System.identityHashCode(this);
        String message = "onPause, activity=" + identityHashCode + ", url=" + binding.webView.getUrl();
        AppLog.logMessage(message);
        // Pause is forwarded to the WebView before super.onPause, while resume is forwarded after
        // super.onResume.
        binding.webView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        int identityHashCode = System.identityHashCode(this);
        String message = "onResume, activity=" + identityHashCode;
        AppLog.logMessage(message);
        binding.webView.onResume();
    }
}
