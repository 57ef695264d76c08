// Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback (com.arthenica:ffmpeg-kit, no longer
// served): told when an asynchronous FFmpeg session ends.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {

    void apply(Session session);
}
