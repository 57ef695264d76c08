/*
 * Holds preallocated direct buffers for one frame size and wraps native converters between packed
 * ARGB, planar I420 and NV12. create sizes every buffer from width and height. argbToI420 fills
 * the Y, U and V input planes from argbBuffer, i420ToNv12 interleaves those planes into
 * nv12Buffer, and scaledI420ToNv12 does the same from the output planes. The static
 * scaleI420ToNv12 works on caller buffers with explicit strides and sizes.
 */
package com.dravelio.glasses.home.media.stabilize;

import java.nio.ByteBuffer;

final class YuvPlanes {
    public final int[] argbBuffer;
    public final ByteBuffer chromaU;
    public final ByteBuffer chromaV;
    public final ByteBuffer chromaUOut;
    public final ByteBuffer chromaVOut;
    public final int height;
    public final ByteBuffer lumaY;
    public final ByteBuffer lumaYOut;
    public final ByteBuffer nv12Buffer;
    public final int width;

    public YuvPlanes(int width, int height, ByteBuffer lumaY, ByteBuffer chromaU, ByteBuffer chromaV, ByteBuffer lumaYOut, ByteBuffer chromaUOut, ByteBuffer chromaVOut, ByteBuffer nv12Buffer, int[] argbBuffer) {
        this.width = width;
        this.height = height;
        this.lumaY = lumaY;
        this.chromaU = chromaU;
        this.chromaV = chromaV;
        this.lumaYOut = lumaYOut;
        this.chromaUOut = chromaUOut;
        this.chromaVOut = chromaVOut;
        this.nv12Buffer = nv12Buffer;
        this.argbBuffer = argbBuffer;
    }

    /**
     * Sizes follow 4:2:0 sampling: for 1920x1080 each Y plane gets 2,073,600 bytes, each chroma
     * plane a quarter of that, 518,400, and nv12Buffer 3,110,400, one and a half times Y. Integer
     * division drops remainders for odd sizes, and a product past int range turns negative so
     * allocateDirect throws.
     */
    public static YuvPlanes create(int width, int height) {
        // Loading the library here makes the native instance methods callable on any object made
        // by create; repeat loads in one class loader are no-ops.
        System.loadLibrary("aweis_jni");
        int lumaSize = width * height;
        int chromaSize = lumaSize / 4;
        int nv12Size = lumaSize + (chromaSize * 2);
        return new YuvPlanes(width, height, ByteBuffer.allocateDirect(lumaSize), ByteBuffer.allocateDirect(chromaSize), ByteBuffer.allocateDirect(chromaSize), ByteBuffer.allocateDirect(lumaSize), ByteBuffer.allocateDirect(chromaSize), ByteBuffer.allocateDirect(chromaSize), ByteBuffer.allocateDirect(nv12Size), new int[lumaSize]);
    }

    private static native boolean nativeArgbToI420(int[] argb, int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v);

    private static native boolean nativeI420ToNv12(ByteBuffer y, ByteBuffer u, ByteBuffer v, ByteBuffer nv12, int width, int height);

    private static native boolean nativeScaleI420ToNv12(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yStride, int uStride, int vStride, int srcWidth, int srcHeight, int dstStride, ByteBuffer nv12, int dstWidth, int dstHeight);

    public static boolean scaleI420ToNv12(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yStride, int uStride, int vStride, int srcWidth, int srcHeight, int dstStride, ByteBuffer nv12, int dstWidth, int dstHeight) {
        System.loadLibrary("aweis_jni");
        return nativeScaleI420ToNv12(y, u, v, yStride, uStride, vStride, srcWidth, srcHeight, dstStride, nv12, dstWidth, dstHeight);
    }

    public final boolean argbToI420() {
        return nativeArgbToI420(this.argbBuffer, this.width, this.height, this.lumaY, this.chromaU, this.chromaV);
    }

    public final boolean i420ToNv12() {
        return nativeI420ToNv12(this.lumaY, this.chromaU, this.chromaV, this.nv12Buffer, this.width, this.height);
    }

    public final boolean scaledI420ToNv12() {
        return nativeI420ToNv12(this.lumaYOut, this.chromaUOut, this.chromaVOut, this.nv12Buffer, this.width, this.height);
    }
}
