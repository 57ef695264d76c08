/*
 * Holds one refresh request (requestId and path) and applies its outcome to HomeFragment.
 * finishPending shows the static preview when nothing is playing. loadFile replaces the fragment's
 * VideoPlayer with one for the file, and gives it LoadSuccessTask and LoadFinishTask carrying the
 * request token and a new display token. Both methods do nothing once fragment.refreshToken has
 * moved past requestId.
 */
package app.home;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

// 预览加载: finishPending/loadFile
public final class PreviewLoader {
    public final HomeFragment fragment;
    public final int requestId;
    public final String path;

    public PreviewLoader(HomeFragment fragment, int requestId, String path) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.path = path;
    }

    public final void finishPending() {
        HomeFragment f = fragment;
        if (requestId != f.refreshToken) return;
        f.displayVideoVisible = false;
        // An existing player, or a video already playing, is left in place rather than covered by
        // the preview.
        if (f.displayVideoTask != null || Boolean.TRUE.equals(f.uiState.videoPlaying.mValue)) return;
        f.uiState.playerVisible.set(true);
        f.uiState.videoPlaying.set(false);
        f.uiState.previewVisible.set(true);
        f.updatePreviewBackground(true);
    }

    public final void loadFile(File file, boolean reuse) {
        HomeFragment f = fragment;
        if (requestId != f.refreshToken) return;
        String path = this.path;
        if (reuse) {
            f.displayVideoVisible = false;
            f.displayVideoName = path;
        }
        // A reload is skipped when this path already has a player, unless reuse is set.
        if (reuse || !TextUtils.equals(f.displayVideoKey, path) || f.displayVideoTask == null) {
            int token = requestId;
            // Also skips when the fragment's player view or scroll view is null.
            if (token == f.refreshToken && f.playerView != null && f.scrollView != null) {
                // Captured before the old player is released; LoadFinishTask receives it as reuse,
                // together with oldKey, so a failure can restore what was playing.
                boolean wasReady = Boolean.TRUE.equals(f.uiState.videoPlaying.mValue);
                boolean samePlayingVideo = reuse && TextUtils.equals(f.displayVideoKey, path) && f.displayVideoTask != null;
                String oldKey = f.displayVideoKey;
                // The new display token invalidates any queued success or failure task from the
                // player released below.
                int newDisplayToken = f.displayToken + 1;
                f.displayToken = newDisplayToken;
                VideoPlayer old = f.displayVideoTask;
                if (old != null) { old.release(); f.displayVideoTask = null; }
                f.displayVideoKey = path;
                // The background shows only for a reuse load with nothing playing. Example: reuse
                // of a different path with wasReady false gives true; reuse of the video already
                // playing gives false.
                f.updatePreviewBackground(reuse && !samePlayingVideo && !wasReady);
                // The preview stays visible only in that same case.
                if (!reuse || samePlayingVideo || wasReady) {
                    f.uiState.previewVisible.set(false);
                }
                VideoPlayer task = new VideoPlayer(f.requireContext(), f.playerView,
                        f.getViewLifecycleOwner(), Uri.fromFile(file),
                        new LoadSuccessTask(f, token, newDisplayToken),
                        new LoadFinishTask(f, token, newDisplayToken, wasReady, oldKey));
                f.displayVideoTask = task;
                int scrollY = f.scrollView.getScrollY();
                if (!task.released) {
                    // Seeds the offset so the first tick seeks the frame that matches the current
                    // scroll; a negative scrollY is clamped to 0.
                    task.scrollOffset = Math.max(0, scrollY);
                    task.scheduleFrame();
                }
                f.uiState.playerVisible.set(true);
                // When a video was playing, the flag stays true until the new player's success or
                // failure task settles it.
                if (!wasReady) f.uiState.videoPlaying.set(false);
            }
        }
    }
}
