package app.db.dao;

/** What an ASR connection is opened with: the spoken language, the app scene and the user agent. */
public final class AsrConnectConfig {
    public String language;
    public String scene;
    public String userAgent;
}
