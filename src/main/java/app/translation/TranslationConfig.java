package app.translation;

import android.os.Build;

import app.task.AiRuntime;
import app.format.LogFormatter;

/**
 * Defaults translate zh to en. url picks the override, staging or production host at construction.
 */
public final class TranslationConfig {
    public final String url;
    public String sourceLanguage;
    public String targetLanguage;
    public final String userAgent;
    public boolean enabled;

    public TranslationConfig() {
        this.url = serverUrl();
        this.sourceLanguage = "zh";
        this.targetLanguage = "en";
        this.userAgent = LogFormatter.format("Translation SDK/1.0.0 (Android; ", Build.MODEL, ")");
    }

    /** The socket's address as the AI config sets it now. */
    public static String serverUrl() {
        boolean staging = AiRuntime.controller.config.useTestServer;
        // A server override set in the AI config points the socket at that server instead.
        String override = AiRuntime.controller.config.baseUrlOverride;
        return (override != null && !override.isEmpty() ? override.replaceFirst("^http", "ws")
                : staging ? "wss://staging-server.example/" : "wss://translation-server.example/")
                + "api/v3/asr-translation";
    }

    /**
     * Copies every field, including enabled, which the default constructor leaves false, but the
     * address, which is the server's as set when the copy is made (the client copies the config it
     * connects with, so a config made at the app's start connects where the setting points now).
     */
    public TranslationConfig(TranslationConfig other) {
        this.url = serverUrl();
        this.sourceLanguage = other.sourceLanguage;
        this.targetLanguage = other.targetLanguage;
        this.userAgent = other.userAgent;
        this.enabled = other.enabled;
    }
}
