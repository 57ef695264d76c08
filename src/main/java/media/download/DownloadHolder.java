/*
 * Holds the one shared MediaDownloadSession, created when the class initializes.
 */
package media.download;

public abstract class DownloadHolder {

    /// 单例会话
    public static final MediaDownloadSession session = new MediaDownloadSession();
}
