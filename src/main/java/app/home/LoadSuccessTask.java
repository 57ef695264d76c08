/*
 * Swaps the static preview for the video once the player has rendered its first frame;
 * PlayerListener posts it to the player view.
 */
package app.home;

// 首帧渲染完成: 显示预览
public final class LoadSuccessTask implements Runnable {
    public final HomeFragment fragment;
    public final int requestId;
    public final int sequence;

    public LoadSuccessTask(HomeFragment fragment, int requestId, int sequence) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.sequence = sequence;
    }

    @Override
    public final void run() {
        HomeFragment f = fragment;
        // Dropped if a newer refresh or a newer player has replaced the one that produced it.
        if (requestId != f.refreshToken || sequence != f.displayToken) return;
        f.uiState.videoPlaying.set(true);
        f.uiState.previewVisible.set(false);
        f.uiState.videoLoading.set(false);
        f.updatePreviewBackground(false);
    }
}
