// Stand-in for ffmpeg-kit's Session (com.arthenica:ffmpeg-kit, no longer served): what the
// stand-in runner needs of an FFmpeg or FFprobe session to find it by id, hand it the lines the
// run prints, end it with a return code and report it.
package com.arthenica.ffmpegkit;

public interface Session {

    long getSessionId();

    String[] getArguments();

    /** A line the run printed: level 1 for what it wrote on stdout, 32 (info) for its log. */
    void addLog(int level, String message);

    /**
     * Ends the session with the run's exit code (0 success), which the session keeps as its
     * return code. FFprobe sessions are ended by their callers.
     */
    default void complete(int returnCode) {
    }

    /** The callback told when an asynchronous run ends, or null. */
    default FFmpegSessionCompleteCallback getCompleteCallback() {
        return null;
    }
}
