// Stand-in for ffmpeg-kit's AsyncFFmpegExecuteTask (com.arthenica:ffmpeg-kit, no longer served):
// runs a session on FFmpegKitConfig's executor and then tells its complete callback.
package com.arthenica.ffmpegkit;

public class AsyncFFmpegExecuteTask implements Runnable {
    private final Session session;

    public AsyncFFmpegExecuteTask(Session session) {
        this.session = session;
    }

    @Override
    public void run() {
        FFmpegKitConfig.b(session);
        FFmpegSessionCompleteCallback callback = session.getCompleteCallback();
        if (callback != null) {
            callback.apply(session);
        }
    }
}
