// Stand-in for ffmpeg-kit's Session (com.arthenica:ffmpeg-kit, no longer served): what the
// stand-in executor needs of an FFmpeg session to end it with a return code and report it.
package com.arthenica.ffmpegkit;

public interface Session {

    /**
     * Ends the session with the run's exit code (0 success), which the session keeps as its
     * return code.
     */
    void complete(int returnCode);

    /** The callback told when an asynchronous run ends, or null. */
    FFmpegSessionCompleteCallback getCompleteCallback();
}
