/*
 * Draws an audio file as a row of amplitude bars, with a played colour left of a cursor and an
 * unplayed colour to its right, and lets touches move that cursor and seek playback. loadWaveform
 * fills samples from a per-file cache, or by decoding the first audio track with MediaExtractor
 * and MediaCodec, or for .wav paths by reading PCM frames directly, or as random bars, and then
 * writes the result back to the cache. onDraw reads samples, totalDuration and currentPosition.
 * Touch handling and setCurrentPosition change currentPosition. Audio of at least 60 000 ms
 * spreads the bars across the full width; shorter audio uses a fixed gap, and the touch and draw
 * code share that geometry.
 */
package com.dravelio.glasses.audio.recording.ui.widget;

import player.PlaybackCallback;
import callback.DownloadEvent;
import listener.PlayRecordListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.home.TargetAnimatorUpdater;
import audio.AudioDuration;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import app.media3.MediaUtils;
import com.dravelio.glasses.audio.recording.ui.activity.PlaybackCallbackHolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Locale;

import waveform.WaveformData;
import waveform.WavInfo;

public class AudioWaveformView extends View {
    /**
     * One RMS amplitude per bar, left to right; decoded values fall in 0..1 and fallback values in
     * 0.1..0.6.
     */
    public final ArrayList<Float> samples = new ArrayList<>();
    public final Paint unplayedPaint = new Paint();
    public final Paint playedPaint;
    public final Paint cursorPaint;
    public ValueAnimator animator;
    /**
     * Milliseconds; while it is 0 or less, seeking is ignored and no cursor or played colour is
     * drawn.
     */
    public long totalDuration;
    public long currentPosition;
    public static final int playedColor = Color.parseColor("#5F5F63");
    /**
     * Bar width in pixels, one density-independent pixel, e.g. 3 px at density 3.
     */
    public final float barWidth = 1.0f * getResources().getDisplayMetrics().density;

    public PlaybackCallback seekListener;
    public PlayRecordListener fileLoadListener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, setCurrentPosition jumps
     * instead of animating.
     */
    public boolean touching;

    public AudioWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unplayedPaint.setColor(Color.WHITE);
        unplayedPaint.setStrokeWidth(2f);
        unplayedPaint.setAntiAlias(true);
        playedPaint = new Paint();
        playedPaint.setColor(playedColor);
        playedPaint.setStrokeWidth(2f);
        playedPaint.setAntiAlias(true);
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.parseColor("#2196F3"));
        cursorPaint.setStrokeWidth(2f);
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public final void loadWaveform(String filePath) {
        File file = new File(filePath);
        // Set before the cache lookup so a cache hit still has a duration, since the cached data
        // holds only amplitudes.
        totalDuration = AudioDuration.ofPath(filePath);
        currentPosition = 0L;

        String cacheKey = MediaUtils.fileCacheKey(file);
        ArrayList<Float> cached = MediaUtils.readWaveformCache(getContext(), cacheKey);
        // Cleared after the lookup so the previous file's bars are replaced on both a hit and a
        // miss.
        samples.clear();
        if (cached != null) {
            samples.addAll(cached);
            return;
        }

        // Notify the file load listener
        if (fileLoadListener != null) {
            // Runs later on the UI thread via the view's queue, and only on a cache miss.
            post(new DownloadEvent(fileLoadListener, 1));
        }

        long durationMs = AudioDuration.ofPath(filePath);
        WaveformData data = null;
        // Number of bars wanted for this duration; every path below pads or trims to this count.
        int samplesNum = AudioDuration.waveformBars(durationMs);
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(filePath);

            MediaFormat format = null;
            int trackIndex = -1;
            // Takes the first track whose MIME type starts with audio/ and selects it, so
            // readSampleData returns only that track.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    format = f;
                    trackIndex = i;
                    extractor.selectTrack(i);
                    break;
                }
            }

            if (trackIndex == -1 || format == null) {
                Log.e("WaveformExtractor", "No audio track found");
                // fall through to fallback
            } else {

                int sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                        format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                int channelCount = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
                // Expected count of interleaved 16-bit values for the whole file, e.g. 44100 Hz ×
                // 10 000 ms × 2 channels / 1000 = 882 000. The int rate times the long duration
                // multiplies as long, so it does not wrap.
                long penumber = sampleRate * durationMs * channelCount;
                long renumber = penumber / 1000;
                long sampleBytesPerMs = Math.max(1L, renumber);
                // Values folded into one bar, e.g. 882 000 / 200 bars = 4410; the floor of 1 keeps
                // very short files from using zero per bar.
                int samplesPerAmplitude = Math.max(1, (int) (sampleBytesPerMs / samplesNum));

                String mime = format.getString(MediaFormat.KEY_MIME);

                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                codec.start();

                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                boolean isEOS = false;
                ArrayList<Float> tempSamples = new ArrayList<>(samplesNum);

                double sumSquares = 0.0;
                int count = 0;
                int totalSamples = 0;
                boolean inputEOSSent = false;

                // Each pass feeds at most one input buffer and drains at most one output buffer,
                // with 10 ms waits, until the decoder reports end of stream or enough bars exist.
                while (!isEOS && tempSamples.size() < samplesNum) {
                    if (!inputEOSSent) {
                        int inputIndex = codec.dequeueInputBuffer(10000);
                        if (inputIndex >= 0) {
                            ByteBuffer buffer = inputBuffers[inputIndex];
                            int sampleSize = extractor.readSampleData(buffer, 0);
                            // A negative size means the track is exhausted; an empty buffer
                            // flagged end-of-stream is queued once so the decoder flushes its
                            // remaining output and later sets the flag seen below.
                            if (sampleSize < 0) {
                                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputEOSSent = true;
                            } else {
                                long presentationTimeUs = extractor.getSampleTime();
                                codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                                extractor.advance();
                            }
                        }
                    }

                    int outputIndex = codec.dequeueOutputBuffer(info, 10000);
                    if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The output buffer array can be replaced by the codec; indexes into the
                        // old array would point at stale buffers.
                        outputBuffers = codec.getOutputBuffers();
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat outputFormat = codec.getOutputFormat();
                        Log.d("WaveformExtractor", "New format: " + outputFormat);
                    } else if (outputIndex >= 0) {
                        ByteBuffer outBuf = outputBuffers[outputIndex];
                        // Output is read as little-endian signed 16-bit PCM; interleaved channels
                        // are mixed into the same bar.
                        outBuf.order(ByteOrder.LITTLE_ENDIAN);
                        outBuf.position(info.offset);
                        outBuf.limit(info.offset + info.size);

                        while (outBuf.remaining() >= 2) { // at least one 16-bit sample
                            if (tempSamples.size() >= samplesNum) break;
                            // Scales to [-1, 1), e.g. -32768 becomes -1.0.
                            float v = outBuf.getShort() / 32768f;
                            sumSquares += v * v;
                            count++;
                            totalSamples++;
                            if (count >= samplesPerAmplitude) {
                                // RMS of the group, e.g. values 0.5 and -0.5 give sqrt((0.25 +
                                // 0.25) / 2) = 0.5.
                                float rms = (float) Math.sqrt(sumSquares / (double) count);
                                tempSamples.add(rms);
                                sumSquares = 0.0;
                                count = 0;
                            }
                        }

                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            isEOS = true;
                        }

                        // Returning the buffer lets the codec reuse it; without this the decoder
                        // stalls with no free output buffers.
                        codec.releaseOutputBuffer(outputIndex, false);
                    }
                }

                // Nothing decoded counts as a failed extraction
                if (totalSamples > 0) {
                    // 如果 sumSquares/count 未满，还有残留
                    if (count > 0 && tempSamples.size() < samplesNum) {
                        float rms = (float) Math.sqrt(sumSquares / (double) count);
                        tempSamples.add(rms);
                    }

                    // 如果样本少于 samplesNum，用 0 填充（或可线性插值）
                    while (tempSamples.size() < samplesNum) {
                        tempSamples.add(0f);
                    }

                    // 包装 WaveformData
                    data = new WaveformData(durationMs, tempSamples);
                }
            }

        } catch (Exception e) {
            // Any failure here, such as no decoder for the MIME type or an unreadable file, leaves
            // data null and falls through to the fallbacks.
            Log.e("WaveformExtractor", "Error extracting waveform data", e);
        } finally {
            // 释放
            if (codec != null) {
                // Codec and extractor are released in separate try blocks so a failure releasing
                // one still releases the other.
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception e) {
                    Log.e("WaveformExtractor", "Error releasing decoder", e);
                }
            }
            try {
                extractor.release();
            } catch (Exception e) {
                Log.e("WaveformExtractor", "Error releasing extractor", e);
            }
        }

        // Check if extraction failed
        if (data == null || data.samples.isEmpty()) {

            // wav file
            if (!TextUtils.isEmpty(filePath) && filePath.toLowerCase(Locale.US).endsWith(".wav")) {
                try {
                    // Tried only when decoding produced no bars; header fields from WavInfo drive
                    // all offsets below.
                    WavInfo wavInfo = WavInfo.parse(filePath);
                    long wavDuration = wavInfo.durationMs;
                    int bytesPerFrame = wavInfo.blockAlign;
                    int targetAmps = AudioDuration.waveformBars(wavDuration);
                    int framesPerAmp = (int) (wavInfo.sampleCount / targetAmps);
                    // cnt below counts each channel's value, so a bar closes after this many
                    // values across all channels rather than this many frames.
                    int samplesPerAmp = Math.max(1, framesPerAmp);

                    ArrayList<Float> wavSamples = new ArrayList<>(targetAmps);
                    try (RandomAccessFile raf = new RandomAccessFile(filePath, "r")) {
                        raf.seek(wavInfo.dataOffset);
                        // Rounds 64 KB down to whole frames, e.g. blockAlign 6 gives 10922 × 6 =
                        // 65 532 bytes, so no frame straddles two reads.
                        final int bufferBytes = (1024 * 64 / bytesPerFrame) * bytesPerFrame; // 64KB keep alignment
                        byte[] buf = new byte[bufferBytes];
                        long remainingBytes = wavInfo.dataSize;
                        double sumSq = 0.0;
                        int cnt = 0;
                        while (remainingBytes > 0 && wavSamples.size() < targetAmps) {
                            int toRead = (int) Math.min(bufferBytes, remainingBytes);
                            // keep alignment
                            int aligned = toRead - (toRead % bytesPerFrame);
                            if (aligned <= 0) break;
                            raf.readFully(buf, 0, aligned);
                            remainingBytes -= aligned;
                            // process frames
                            for (int off = 0; off + bytesPerFrame <= aligned && wavSamples.size() < targetAmps;
                                    off += bytesPerFrame) {
                                // mix to mono
                                for (int ch = 0; ch < wavInfo.channels; ch++) {
                                    int chOff = off + ch * wavInfo.bytesPerSample;
                                    // Builds a signed 16-bit sample with the low byte first, e.g.
                                    // bytes 0x00 then 0x80 give 0x8000 = -32768.
                                    short s = (short) (((buf[chOff + 1] & 0xFF) << 8) | (buf[chOff] & 0xFF));
                                    float v = s / 32768f;
                                    sumSq += v * v;
                                    cnt++;

                                    if (cnt >= samplesPerAmp) {
                                        float rms = (float) Math.sqrt(sumSq / cnt);
                                        wavSamples.add(rms);
                                        sumSq = 0.0;
                                        cnt = 0;
                                        // Leaves the channel loop at once; the frame loop and read
                                        // loop also check the size and stop.
                                        if (wavSamples.size() >= targetAmps) break;
                                    }
                                }
                            }
                        }
                        // A partial final group still becomes one bar instead of being dropped.
                        if (cnt > 0 && wavSamples.size() < targetAmps) {
                            float rms = (float) Math.sqrt(sumSq / cnt);
                            wavSamples.add(rms);
                        }
                    }

                    while (wavSamples.size() < targetAmps) wavSamples.add(0f);

                    data = new WaveformData(wavDuration, wavSamples);
                } catch (Exception e) {
                    Log.e("WaveformExtractor", "Error extracting wav waveform", e);
                }
            }

            if (data == null || data.samples.isEmpty()) {
                ArrayList<Float> fallbackSamples = new ArrayList<>(samplesNum);
                for (int i = 0; i < samplesNum; i++) {
                    // Random heights in 0.1..0.6; this list is cached below, so later loads of the
                    // same file show the same bars.
                    float v = (float) Math.random() * 0.5f + 0.1f;
                    fallbackSamples.add(v);
                }
                data = new WaveformData(durationMs, fallbackSamples);
            }
        }

        // Takes the duration stored with the chosen data, which for the WAV path is the header
        // duration.
        totalDuration = data.durationMs;
        samples.addAll(data.samples);

        MediaUtils.writeWaveformCache(samples, cacheKey, getContext());
    }


    // ---------------- touch / seek ----------------
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so this view keeps the whole gesture; ACTION_DOWN cancels any
        // cursor animation so it cannot overwrite the touched position.
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                seekToX(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                // 拖动中持续 seek -> 不动画，直接绘制
                if (touching) {
                    seekToX(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                return true;
        }
        return true;
    }

    /**
     * Long audio maps x over the full view width. Short audio clamps x to the bar content width,
     * e.g. 100 bars with density 2: 100 × 2 + 99 × 4 = 596 px, so x = 298 gives 0.5.
     */
    public final void seekToX(float x) {
        if (totalDuration <= 0) return;
        float progressFraction;
        if (totalDuration >= 60_000L) {
            progressFraction = x / getWidth();
        } else {
            float gap = 2f * getResources().getDisplayMetrics().density;
            float contentWidth = samples.size() * barWidth + (samples.size() - 1) * gap;
            float clampedX = Math.max(0, Math.min(x, contentWidth));
            progressFraction = clampedX / contentWidth;
        }
        progressFraction = Math.max(0f, Math.min(1f, progressFraction));
        // E.g. fraction 0.5 of 40 000 ms gives 20 000 ms.
        currentPosition = (long) (progressFraction * totalDuration);

        if (seekListener != null) {
            // The seek listener must be a PlaybackCallbackHolder, or this cast throws. The player is
            // only moved when it is ready, but the cursor moves regardless.
            PlaybackCallbackHolder listener = (PlaybackCallbackHolder) seekListener;
            PlayRecordActivity activity = listener.activity;
            if (activity.isPlaying()) {
                activity.audioController.seekPlayer(currentPosition);
            }
        }
        // Redraws so the cursor and played colour follow the new position even when the player is
        // not moved.
        invalidate();
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and cursor use the height minus this many pixels; bars are centred on half of that
        // reduced height.
        int offsetBottom = 100;
        canvas.drawColor(Color.BLACK);
        if (samples.isEmpty()) return;

        int width = getWidth();
        int height = getHeight() - offsetBottom;
        int halfHeight = height / 2;

        boolean isLongAudio = totalDuration >= 60_000L;
        float gapWidth, spacePerSample, usableWidth;
        gapWidth = 2f * getResources().getDisplayMetrics().density;
        if (isLongAudio) {
            // Long audio spreads the spare width over the gaps, e.g. width 1000, 200 bars of 3 px:
            // (1000 - 600) / 199 ≈ 2.01 px, so the last bar ends at the right edge.
            usableWidth = width - samples.size() * barWidth;
            spacePerSample = samples.size() > 1 ? usableWidth / (samples.size() - 1) : 0;
        } else {
            spacePerSample = gapWidth;
        }

        // indicator position
        float progressX = 0f;
        if (totalDuration > 0) {
            float total = totalDuration;
            float fraction = Math.max(0, Math.min(1f, (float) currentPosition / total));
            if (isLongAudio)
                progressX = fraction * width;
            else {
                // Same content width as seekToX uses, so a touch at x puts the cursor at x.
                progressX = fraction * (samples.size() * barWidth + (Math.max(0, samples.size() - 1) * gapWidth));
            }
        }
        // draw bar
        float normalizeCoeff = 0.65f;
        for (int i = 0; i < samples.size(); i++) {
            float x;
            // The 0.65 power raises quiet bars, e.g. 0.1 becomes about 0.22 while 1.0 stays 1.0;
            // heights are then clamped to 2%–95% of halfHeight.
            float amp = (float) Math.pow(samples.get(i), normalizeCoeff);
            float minBarHeight = halfHeight * 0.02f;
            float maxBarHeight = halfHeight * 0.95f;
            amp = Math.min(Math.max(amp * halfHeight, minBarHeight), maxBarHeight);
            // Bar centre: each earlier bar takes one gap plus one bar width, e.g. i = 2, gap 4,
            // width 2 gives 2×4 + 2×2 + 1 = 13.
            x = i * spacePerSample + i * barWidth + barWidth / 2f;
            float left = x - barWidth / 2f;
            float right = x + barWidth / 2f;
            float top = halfHeight - amp;
            float bottom = halfHeight + amp;
            // A bar whose centre is at or left of the cursor is drawn in the played colour.
            Paint paint = (totalDuration > 0L && x <= progressX) ? playedPaint : unplayedPaint;
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (totalDuration > 0L) {
            // The cursor runs from the top to the reduced height, leaving the bottom band clear.
            canvas.drawLine(progressX, 0, progressX, height, cursorPaint);
        }
    }

    public void setOnSeekListener(PlaybackCallback l) {
        this.seekListener = l;
    }

    public void setOnFileLoadListener(PlayRecordListener eventTask) {
        this.fileLoadListener = eventTask;
    }

    /**
     * Clamps to at least 0 and, when the duration is known, at most the duration, then either
     * jumps or animates the cursor.
     */
    public void setCurrentPosition(long position) {
        position = Math.max(0L, position);
        if (totalDuration > 0L) {
            position = Math.min(position, totalDuration);
        }

        // While touching, jump directly without animating
        if (touching) {
            currentPosition = position;
            invalidate();
            return;
        }

        // Without a window an animator would not run usefully, so the value is set directly.
        if (!isAttachedToWindow()) {
            currentPosition = position;
            invalidate();
            return;
        }

        final long targetPosition = position;
        if (currentPosition == targetPosition) return;

        // 如果跳变很大（拖动或seek），不动画，直接重绘
        if (Math.abs(targetPosition - currentPosition) > 1500L) {
            // E.g. moving from 1000 to 4000 ms (3000 > 1500) jumps without animation.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            currentPosition = targetPosition;
            invalidate();
            return;
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Values run from the shown position to the target over 120 ms and go to
        // TargetAnimatorUpdater; a running animator is cancelled first so two never compete.
        animator = ValueAnimator.ofFloat(currentPosition, targetPosition);
        animator.setDuration(120);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new TargetAnimatorUpdater(this, 3));
        animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops a running animator so it does not keep updating a view that is no longer shown.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

}
