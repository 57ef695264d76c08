/*
 * Live preview stages; observers treat ordinals 1 to 3 as active.
 */
package preview.ui.live;

public enum PreviewState {
    NULL,
    CONNECTING,
    STREAMING,
    RECONNECTING,
    CONNECT_FAILED,
    STREAM_FAILED
}
