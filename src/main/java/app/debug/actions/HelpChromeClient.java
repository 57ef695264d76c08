/*
 * Connects the help-page WebView to its HelpActivity. Console output goes to the app log as
 * metadata plus the message length. File-upload requests run through the activity's chooser
 * launcher, with the pending callback kept in the activity's filePathCallback field so the
 * launcher result can complete it.
 */
package app.debug.actions;

import android.content.ActivityNotFoundException;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dravelio.glasses.home.setting.HelpActivity;

import app.log.AppLog;


// 帮助中心 WebView 的 WebChromeClient：控制台日志转交与文件上传选择
public final class HelpChromeClient extends WebChromeClient {

    public final HelpActivity activity;

    public HelpChromeClient(HelpActivity helpActivity) {
        this.activity = helpActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        StringBuilder builder = new StringBuilder("console, level=").append(consoleMessage.messageLevel()).append(", source=")
                .append(consoleMessage.sourceId()).append(", line=").append(consoleMessage.lineNumber()).append(", messageLength=");
        // Only the message length is logged, not its text; a null message logs length -1.
        app.format.LogFormatter.appendAndLog(message == null ? -1 : message.length(), builder);
        return super.onConsoleMessage(consoleMessage);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        HelpActivity helpActivity = this.activity;
        // A chooser still waiting on an earlier callback is answered with null first, so the
        // page's previous request completes before the new callback replaces it.
        ValueCallback valueCallback2 = helpActivity.filePathCallback;
        if (valueCallback2 != null) {
            valueCallback2.onReceiveValue(null);
        }
        helpActivity.filePathCallback = valueCallback;
        try {
            helpActivity.fileChooserLauncher.launch(fileChooserParams.createIntent());
            return true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            AppLog.logTrace("No activity can handle help page file chooser: " + e.getMessage());
            // When no app can open the chooser intent, the stored callback is cleared and answered
            // with null; returning true in both branches tells the WebView this client will invoke
            // the callback.
            helpActivity.filePathCallback = null;
            valueCallback.onReceiveValue(null);
            return true;
        }
    }
}
