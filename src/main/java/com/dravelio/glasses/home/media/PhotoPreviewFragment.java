package com.dravelio.glasses.home.media;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cache.DiskCachePolicy;
import com.github.chrisbanes.photoview.PhotoView;
import databinding.PhotoPreviewBinding;
import signature.ObjectSignature;
import transform.ScaleStrategy;
import transform.ScaleTransformation;

import java.io.File;

/**
 * 照片预览
 */
public class PhotoPreviewFragment extends Fragment {

    public String url;
    public PhotoPreviewBinding binding;

    /**
     * Returns early until the view is inflated and a url is set, so it can be called before or
     * after onCreateView.
     */
    public final void loadImage() {
        if (binding == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The resolved path is written back into the arguments, so a recreated view reads it
        // directly.
        url = MediaPathCache.INSTANCE.resolveCachedPath(url);
        if (getArguments() != null) {
            getArguments().putString("url", url);
        }
        File media = new File(url);
        // The signature combines modification time and length. A file rewritten at the same path
        // gets a new cache entry instead of the stale image.
        PhotoView photoView = binding.photoView;
        ((com.bumptech.glide.l_2) ((com.bumptech.glide.l_2) com.bumptech.glide.b_2.c(getContext())
                .g(this)
                .a(Drawable.class)
                .E(media)
                .withSignature(new ObjectSignature(media.lastModified() + ":" + media.length()))
                .withScale(ScaleStrategy.DEFAULT, new ScaleTransformation(), true))
                .withDiskCache(DiskCachePolicy.STANDARD))
                .B(photoView);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PhotoPreviewBinding.inflateWithParent(inflater, container);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                loadImage();
            }
        }
        return binding.root;
    }

    @Override
    public final void onDestroyView() {
        if (binding != null) {
            // The pending load on the PhotoView is cleared while the binding still exists. Nulling
            // the binding makes a later loadImage call return early.
            com.bumptech.glide.b_2.c(getContext()).g(this)
                    .c(new com.bumptech.glide.m_2(binding.photoView));
            binding = null;
        }
        super.onDestroyView();
    }
}
