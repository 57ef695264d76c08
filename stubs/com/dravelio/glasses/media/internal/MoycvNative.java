package com.dravelio.glasses.media.internal;

import android.graphics.Bitmap;

import com.dravelio.glasses.media.MediaException;

/**
 * Stand-in for the app's JNI binding to its native image/video enhancement library (libmoycv),
 * which ships only as native code and is not on this machine. Loading reports the library as
 * unavailable (MediaException NATIVE_UNAVAILABLE), so every photo or video enhancement ends in that
 * failure and the callers take their fallbacks; the other entry points, only reachable after a
 * load, fail the same way.
 */
public final class MoycvNative {
    private MoycvNative() {
    }

    private static MediaException unavailable() {
        return new MediaException(MediaException.Code.NATIVE_UNAVAILABLE, "native media library unavailable");
    }

    public static void load() {
        throw unavailable();
    }

    /** The library version (major, minor, patch) followed by its feature bits. */
    public static long[] runtimeCapabilities() {
        throw unavailable();
    }

    public static void requirePhotoRuntime(long[] capabilities) {
        throw unavailable();
    }

    /** A parameter package's declared id and payload hash, as the library computes them. */
    public static String[] packageIdentity(byte[] packageBytes) {
        throw unavailable();
    }

    public static long runtimeCreate(int source, int flags) {
        throw unavailable();
    }

    /** A runtime's source, package name and generation. */
    public static Object[] runtimeState(long handle) {
        throw unavailable();
    }

    public static void runtimeDestroy(long handle) {
        throw unavailable();
    }

    public static Bitmap enhance(Bitmap source, byte[] pipelineJson) {
        throw unavailable();
    }

    public static Bitmap enhanceRuntime(Bitmap source, long runtimeHandle) {
        throw unavailable();
    }

    public static void veRequestCancel(long enhancerHandle) {
        throw unavailable();
    }
}
