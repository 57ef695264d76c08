// Stand-in for ffmpeg-kit's Session (com.arthenica:ffmpeg-kit, no longer served): what the
// stand-in executor needs of an FFmpeg/FFprobe session to end it in failure and report it.
package com.arthenica.ffmpegkit;

public interface Session {

    /** Marks the session failed with the exception that ended it. */
    void fail(Exception e);

    /** The callback told when an asynchronous run ends, or null. */
    FFmpegSessionCompleteCallback getCompleteCallback();
}
