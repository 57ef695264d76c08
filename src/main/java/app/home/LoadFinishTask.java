/*
 * Handles a failed video load, posted by PlayerListener on a player error. It ignores results
 * whose request or display token no longer match the fragment. It releases the failed player; if a
 * video was playing before the load (reuse), it restores that video's key and playing state,
 * otherwise it clears the key and shows the static preview with the loading flag set.
 */
package app.home;

import android.text.TextUtils;

// 加载失败: 恢复之前的预览或显示占位
public final class LoadFinishTask implements Runnable {
    public final HomeFragment fragment;
    public final int requestId;
    public final int sequence;
    public final boolean reuse;
    public final String path;

    public LoadFinishTask(HomeFragment fragment, int requestId, int sequence, boolean reuse, String path) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.sequence = sequence;
        this.reuse = reuse;
        this.path = path;
    }

    @Override
    public final void run() {
        HomeFragment f = fragment;
        // refreshToken identifies the refresh request; displayToken is raised for every player
        // PreviewLoader.loadFile creates, so results from a replaced player are dropped.
        if (requestId != f.refreshToken || sequence != f.displayToken) return;
        if (TextUtils.equals(f.displayVideoName, f.displayVideoPath)) f.displayVideoName = "";
        VideoPlayer old = f.displayVideoTask;
        if (old != null) { old.release(); f.displayVideoTask = null; }
        if (reuse) {
            // Here path is the key of the video shown before this load, passed as oldKey by
            // loadFile.
            f.displayVideoKey = path;
            f.uiState.playerVisible.set(true);
            f.uiState.videoPlaying.set(true);
            f.uiState.previewVisible.set(false);
            f.updatePreviewBackground(false);
            return;
        }
        f.displayVideoKey = "";
        f.uiState.playerVisible.set(true);
        f.uiState.videoPlaying.set(false);
        f.uiState.previewVisible.set(true);
        f.uiState.videoLoading.set(true);
        f.updatePreviewBackground(true);
    }
}
