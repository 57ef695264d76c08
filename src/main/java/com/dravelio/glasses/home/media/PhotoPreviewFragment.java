/*
 * Shows the photo named by the "url" argument in a zoomable PhotoView. The photo is loaded with
 * Glide when the view is inflated, and the request is cleared when the view is destroyed.
 */
package com.dravelio.glasses.home.media;

import com.bumptech.glide.Glide;

import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import app.databinding.PhotoViewBinding2;

import java.io.File;

/**
 * 照片预览
 */
public class PhotoPreviewFragment extends Fragment {

    public String url;
    public PhotoViewBinding2 binding;

    public final void loadImage() {
        if (binding == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The resolved path is written back into the arguments, so a recreated fragment starts
        // from it.
        url = MediaPathCache.INSTANCE.resolveCachedPath(url);
        if (getArguments() != null) {
            getArguments().putString("url", url);
        }
        File media = new File(url);
        PhotoView photoView = binding.photoView;
        // The signature combines last-modified time and length, so a file rewritten in place at
        // the same path gets a new cache key instead of the stale cached image.
        Glide.with(this)
                .asDrawable()
                .load(media)
                .signature(new ObjectKey(media.lastModified() + ":" + media.length()))
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(photoView);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PhotoViewBinding2.inflate(inflater, container);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                loadImage();
            }
        }
        return binding.rootView;
    }

    @Override
    public final void onDestroyView() {
        // The request is cleared and binding nulled before the super call; loadImage returns early
        // once binding is null.
        if (binding != null) {
            Glide.with(this).clear(binding.photoView);
            binding = null;
        }
        super.onDestroyView();
    }
}
