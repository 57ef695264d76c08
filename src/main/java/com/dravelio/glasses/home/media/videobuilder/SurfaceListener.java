/*
 * Connects the template screen's TextureView to its MediaPlayer by wrapping each new
 * SurfaceTexture in a Surface stored on the activity. surfaceReady tracks whether a texture is
 * currently available, and size changes and frame updates need no handling.
 */
package com.dravelio.glasses.home.media.videobuilder;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {

    public final VideoBuilderTemplateActivity activity;

    public SurfaceListener(VideoBuilderTemplateActivity videoBuilderTemplateActivity) {
        this.activity = videoBuilderTemplateActivity;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        VideoBuilderTemplateActivity videoBuilderTemplateActivity = this.activity;
        Surface surface = videoBuilderTemplateActivity.previewSurface;
        // A previous Surface is released before it is replaced, so only one wrapper is held at a
        // time.
        if (surface != null) {
            surface.release();
        }
        videoBuilderTemplateActivity.previewSurface = new Surface(surfaceTexture);
        videoBuilderTemplateActivity.surfaceReady = true;
        MediaPlayer mediaPlayer = videoBuilderTemplateActivity.mediaPlayer;
        // If the player does not exist yet, only previewSurface and surfaceReady are set here.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(videoBuilderTemplateActivity.previewSurface);
        }
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.activity.surfaceReady = false;
        // Returning true lets the TextureView release the SurfaceTexture itself. The Surface
        // wrapper stays on the activity until the next available callback releases it.
        return true;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
