/*
 * Wraps one H.264 MediaCodec encoder fed with color format 21 input, and a MediaMuxer that writes
 * its output to a file. create picks and configures the encoder, reads the input stride and slice
 * height it expects, and keeps the first input buffer index. dequeueInputIndex drains output while
 * it waits for an input slot. drainOutput adds the muxer track on the format change and writes
 * each encoded sample. signalEndOfStream flushes the encoder and finalizes the muxer, and close
 * then releases both; formatReady records whether the muxer has been started.
 */
package com.dravelio.glasses.home.media.stabilize;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.SystemClock;

import app.enhance.StateNames;
import app.log.AppLog;
import text.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * 视频编码器
 */
public final class VideoEncoder implements AutoCloseable {
    public final MediaCodec codec;
    public final MediaMuxer muxer;
    public final int width;
    public final int height;
    public final double frameRate;
    public final int stride;
    public final int sliceHeight;
    /**
     * Size in bytes of one input frame, computed from the measured slice height and stride by
     * StateNames.computeIndex.
     */
    public final int frameBufferSize;
    public final MediaCodec.BufferInfo bufferInfo;
    /**
     * Muxer track index; -1 until drainOutput sees the output format change.
     */
    public int videoTrack;
    /**
     * True only while the muxer is started, so the stop paths know whether muxer.stop() may be
     * called.
     */
    public boolean formatReady;
    /**
     * An input buffer index already dequeued by create, or -1 when none is held.
     */
    public int inputBufferIndex;
    public boolean closed;
    /**
     * Set once an output buffer carrying the end-of-stream flag has been released.
     */
    public boolean outputEnded;

    public VideoEncoder(MediaCodec codec, MediaMuxer muxer, int width, int height, double frameRate, int stride, int sliceHeight) {
        super();
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.videoTrack = -1;
        this.inputBufferIndex = -1;
        this.codec = codec;
        this.muxer = muxer;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.stride = stride;
        this.sliceHeight = sliceHeight;
        // Uses the measured stride and slice height rather than width and height, so a frame
        // buffer covers the codec's padded layout.
        this.frameBufferSize = StateNames.computeIndex(sliceHeight, 2, stride, stride * sliceHeight);
    }

    public static VideoEncoder create(File outputPath, int width, int height, double frameRate, int colorStandard, int bitrate) throws CodecUnavailableException {
        String encoderName = null;
        int measuredStride = 0;
        int measuredSliceHeight;
        String softwareEncoderName = null;
        // List 0 is the regular codec list, so codecs meant only for special uses are left out.
        MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            // From Android Q onward, alias entries are skipped, so each real encoder is only seen
            // once under its own name.
            if (codecInfo.isEncoder() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !codecInfo.isAlias())) {
                for (String type : codecInfo.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        // 21 即 NV12 (COLOR_FormatYUV420SemiPlanar)
                        boolean supportsNv12 = false;
                        try {
                            for (int colorFormat : codecInfo.getCapabilitiesForType(type).colorFormats) {
                                if (colorFormat == 21) {
                                    supportsNv12 = true;
                                    break;
                                }
                            }
                        } catch (RuntimeException ignored) {
                            // A codec whose capabilities cannot be read is treated as lacking NV12
                            // and skipped.
                            break;
                        }
                        if (!supportsNv12) {
                            continue;
                        }
                        String lowerCase = codecInfo.getName().toLowerCase(Locale.US);
                        // Names matching these patterns count as software encoders and only serve
                        // as a fallback.
                        boolean isSoftware = lowerCase.contains("omx.google") || lowerCase.contains("c2.android") || lowerCase.contains(".sw.");
                        if (!isSoftware) {
                            // Only the first hardware match is kept; later ones still reach the
                            // break below.
                            if (encoderName == null) {
                                encoderName = codecInfo.getName();
                            }
                        } else if (softwareEncoderName == null) {
                            softwareEncoderName = codecInfo.getName();
                        }
                        // Once the avc type has been handled, the codec's remaining types are not
                        // checked.
                        break;
                    }
                }
            }
        }
        if (encoderName == null) {
            encoderName = softwareEncoderName;
        }
        if (encoderName == null) {
            throw new CodecUnavailableException("no_nv12_encoder");
        }
        // Rounded and clamped to 1..120 for the format key; for example 29.97 becomes 30 and 0.3
        // becomes 0, then 1. The unrounded value is kept in the object.
        int frameRateInt = (int) Math.round(frameRate);
        if (frameRateInt < 1) {
            frameRateInt = 1;
        } else if (frameRateInt > 120) {
            frameRateInt = 120;
        }
        MediaCodec mediaCodecByCodecName = null;
        MediaMuxer mediaMuxer = null;
        try {
            mediaCodecByCodecName = MediaCodec.createByCodecName(encoderName);
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger("color-format", 21);
            format.setInteger("bitrate", bitrate);
            format.setInteger("bitrate-mode", 1);
            format.setInteger("frame-rate", frameRateInt);
            format.setInteger("i-frame-interval", 1);
            format.setInteger("color-standard", colorStandard);
            format.setInteger("color-range", 2);
            // Flag 1 configures the codec as an encoder with no surface or crypto.
            mediaCodecByCodecName.configure(format, null, null, 1);
            mediaCodecByCodecName.start();
            // 拿输入格式，获取步幅。
            int firstInputIndex = mediaCodecByCodecName.dequeueInputBuffer(10000);
            MediaFormat inputFormat = mediaCodecByCodecName.getInputFormat();
            // A missing, non-positive or unreadable stride falls back to the frame width.
            if (inputFormat != null && inputFormat.containsKey("stride")) {
                try {
                    measuredStride = inputFormat.getInteger("stride");
                    if (measuredStride <= 0) {
                        measuredStride = width;
                    }
                } catch (RuntimeException ignored) {
                    measuredStride = width;
                }
            } else {
                // 失败就填充为宽度。就默认一致
                measuredStride = width;
            }
            if (inputFormat == null || !inputFormat.containsKey("slice-height")) {
                measuredSliceHeight = height;
            } else {
                try {
                    int value = inputFormat.getInteger("slice-height");
                    if (value <= 0) {
                        value = height;
                    }
                    measuredSliceHeight = value;
                } catch (RuntimeException e) {
                    measuredSliceHeight = height;
                }
            }
            // Padding may make the layout larger than the frame, but never smaller; a smaller
            // layout could not hold a whole frame.
            if (measuredStride < width || measuredSliceHeight < height) {
                throw new CodecUnavailableException("stride_too_small:" + measuredStride + "x" + measuredSliceHeight);
            }
            // The muxer is created only after the codec is confirmed usable, so a failed check
            // leaves no output file open.
            mediaMuxer = new MediaMuxer(outputPath.getAbsolutePath(), 0);
            AppLog.logInfoDefault("BkAviEnhance encoder=" + encoderName + ", stride=" + measuredStride + ", sliceHeight=" + measuredSliceHeight + ", fps=" + frameRate + ", bitrate=" + bitrate);
            VideoEncoder encoder = new VideoEncoder(mediaCodecByCodecName, mediaMuxer, width, height, frameRate, measuredStride, measuredSliceHeight);
            encoder.inputBufferIndex = firstInputIndex;
            return encoder;
        } catch (CodecUnavailableException e) {
            if (mediaCodecByCodecName != null) {
                try {
                    mediaCodecByCodecName.stop();
                } catch (RuntimeException ignored) {
                }
                try {
                    mediaCodecByCodecName.release();
                } catch (RuntimeException ignored) {
                }
            }
            if (mediaMuxer != null) {
                try {
                    mediaMuxer.release();
                } catch (RuntimeException ignored) {
                }
            }
            throw e;
        } catch (RuntimeException | IOException e) {
            if (mediaCodecByCodecName != null) {
                try {
                    mediaCodecByCodecName.stop();
                } catch (RuntimeException ignored) {
                }
                try {
                    mediaCodecByCodecName.release();
                } catch (RuntimeException ignored) {
                }
            }
            if (mediaMuxer != null) {
                try {
                    mediaMuxer.release();
                } catch (RuntimeException ignored) {
                }
            }
            // Other failures are wrapped with their class name and message; a null message becomes
            // an empty string.
            throw new CodecUnavailableException(Strings.concat("codec_unavailable:", "configure_failed:" + e.getClass().getSimpleName() + ":" + (e.getMessage() == null ? "" : e.getMessage())), e);
        }
    }

    /**
     * Absolute puts write size bytes from startIndex and leave the buffer position untouched; a
     * size of zero or less writes nothing.
     */
    public static void fillZeros(ByteBuffer buffer, int startIndex, int size) {
        int index = 0;
        while (index < size) {
            buffer.put((startIndex + index), (byte) 0);
            index++;
        }
    }

    /**
     * Retries in 10 ms waits for about 500 ms in all, then throws input_buffer_timeout.
     */
    public final int dequeueInputIndex() throws CodecUnavailableException {
        long endTime = SystemClock.elapsedRealtime() + 500;
        while (true) {
            int index = this.codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                return index;
            }
            // Empties every ready output buffer without waiting, so the encoder can free input
            // buffers; it stops early once end of stream has been seen.
            while (drainOutput(0) && !outputEnded) {
            }
            if (SystemClock.elapsedRealtime() >= endTime) {
                throw new CodecUnavailableException("input_buffer_timeout");
            }
        }
    }

    /**
     * Returns true when an event or buffer was handled and another call may find more, false when
     * nothing is ready within timeoutUs.
     */
    public final boolean drainOutput(long timeoutUs) throws CodecUnavailableException {
        MediaCodec codec = this.codec;
        MediaCodec.BufferInfo info = this.bufferInfo;

        // 获取输出
        int index = codec.dequeueOutputBuffer(info, timeoutUs);
        // -1: 暂无输出
        if (index == -1) {
            return false;
        }
        MediaMuxer muxer = this.muxer;
        // -3: 输出缓冲区已变更
        if (index == -3) {
            return true;
        }
        // -2: 输出格式已变更
        if (index == -2) {
            // The muxer track can only be added before the muxer starts, so a second format change
            // cannot be handled.
            if (this.formatReady) {
                throw new CodecUnavailableException("format_changed_twice");
            }
            // 设置到文件
            MediaFormat outputFormat = codec.getOutputFormat();
            int addTrack = muxer.addTrack(outputFormat);
            this.videoTrack = addTrack;
            muxer.start();
            this.formatReady = true;
            return true;
        } else if (index < 0) {
            // Any other negative code is treated as handled so callers keep draining.
            return true;
        } else {
            // 4: 流结束标志；2: 编解码器配置数据
            boolean isEnd = (info.flags & 4) != 0;
            // Codec config buffers and empty buffers, such as an end-of-stream buffer with no
            // data, are released without being written.
            if (((info.flags & 2) == 0) && info.size > 0) {
                if (!this.formatReady) {
                    codec.releaseOutputBuffer(index, false);
                    throw new CodecUnavailableException("sample_before_format");
                }
                ByteBuffer buffer = codec.getOutputBuffer(index);
                if (buffer == null) {
                    codec.releaseOutputBuffer(index, false);
                    throw new CodecUnavailableException("output_buffer_missing");
                }
                ((Buffer) buffer).position(info.offset);
                ((Buffer) buffer).limit(info.offset + info.size);
                muxer.writeSampleData(videoTrack, buffer, info);
            }
            // Each dequeued buffer is released exactly once, including when nothing was written.
            codec.releaseOutputBuffer(index, false);
            if (isEnd) {
                outputEnded = true;
            }
            return true;
        }
    }

    @Override
    public void close() {
        MediaMuxer muxer = this.muxer;
        MediaCodec codec = this.codec;
        // Repeated calls do nothing; each step ignores its own failure so the later releases still
        // run.
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            codec.stop();
        } catch (RuntimeException ignored) {
        }
        // muxer.stop() runs only if the muxer was started; after signalEndOfStream formatReady is
        // already false, so it is not stopped twice.
        if (this.formatReady) {
            try {
                muxer.stop();
            } catch (RuntimeException ignored) {
            }
            this.formatReady = false;
        }
        try {
            codec.release();
        } catch (RuntimeException ignored) {
        }
        try {
            muxer.release();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Must be called after the last frame is queued. Afterwards close() is still needed, since
     * only stop is called here and nothing is released.
     */
    public void signalEndOfStream() throws CodecUnavailableException {
        int index = dequeueInputIndex();
        // An empty buffer with flag 4 marks end of stream; the encoder then flushes its remaining
        // output.
        this.codec.queueInputBuffer(index, 0, 0, 0, 4);
        long endTime = SystemClock.elapsedRealtime() + 5000;
        // Drains in 10 ms waits until the end-of-stream buffer comes out, or throws eos_timeout
        // after about 5 seconds.
        while (!outputEnded) {
            drainOutput(10000);
            if (!outputEnded && SystemClock.elapsedRealtime() >= endTime) {
                throw new CodecUnavailableException("eos_timeout");
            }
        }
        // Stopping the muxer finalizes the file, so a failure here is reported instead of ignored.
        if (this.formatReady) {
            try {
                this.muxer.stop();
            } catch (RuntimeException e) {
                throw new CodecUnavailableException("muxer_stop_failed", e);
            }
            this.formatReady = false;
        }
        // Failure to stop the codec is ignored, because the file is already complete at this
        // point.
        try {
            this.codec.stop();
        } catch (RuntimeException ignored) {
        }
    }
}
