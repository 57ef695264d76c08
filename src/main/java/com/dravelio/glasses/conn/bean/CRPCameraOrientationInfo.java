/*
 * Immutable record of whether photo and video orientation are supported and whether each is
 * portrait. All four flags are fixed at construction.
 */
package com.dravelio.glasses.conn.bean;

public final class CRPCameraOrientationInfo {
    private final boolean photoOrientationSupported;
    private final boolean videoOrientationSupported;
    /**
     * The portrait flags are stored independently of the supported flags, and the constructor does
     * not check them against each other.
     */
    private final boolean photoPortrait;
    private final boolean videoPortrait;

    public CRPCameraOrientationInfo(
            boolean photoOrientationSupported,
            boolean videoOrientationSupported,
            boolean photoPortrait,
            boolean videoPortrait
    ) {
        this.photoOrientationSupported = photoOrientationSupported;
        this.videoOrientationSupported = videoOrientationSupported;
        this.photoPortrait = photoPortrait;
        this.videoPortrait = videoPortrait;
    }
}
