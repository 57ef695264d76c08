/*
 * Holds the single shared MediaFileChangeHandler used by the reconnect handling.
 */
package media.download;

/**
 * 共享的 FileCount（文件发现）事件监听实例
 */
public abstract class MediaFileChangeDefaults {
    public static final MediaFileChangeHandler DEFAULT_LISTENER = new MediaFileChangeHandler();
}
