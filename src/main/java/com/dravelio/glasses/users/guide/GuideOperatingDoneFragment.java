/*
 * Reads the cached device name when the fragment is created and builds the preview video URL from
 * it. It inflates the guide_operating_2 layout with this fragment bound to it. Once the view
 * exists, it either shows only the cover image (no cached name) or hides the cover and has
 * PreviewVideoHelper load the preview into the video view. The helper's P2P session is released in
 * onDestroy, matching the single load done per view creation.
 */
package com.dravelio.glasses.users.guide;

import app.binding.DeviceCache;

import app.databinding.GuideOperatingBinding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding3.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.keepalive.PreviewVideoHelper;

import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.data.api.ConfigApiStores;

public class GuideOperatingDoneFragment extends Fragment {

    public GuideOperatingBinding binding;
    public String deviceName;
    public String deviceVideoUrl;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceName = DeviceCache.getPref("device_name");
        // The URL is built even when no name is cached (Java concatenation appends "null" for a
        // null name), but onViewCreated only passes it to the helper when the name is non-empty.
        deviceVideoUrl = ConfigApiStores.DEVICE_NAME_PREVIEW_VIDEO_URL + deviceName;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.guide_operating_2, container, false);
        // Uses the view lifecycle, not the fragment's, so observers in the layout stop when the
        // view is torn down.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setVariable(7, this);
        return binding.getRoot();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if (TextUtils.isEmpty(deviceName)) {
            binding.coverImage.setVisibility(View.VISIBLE);
        } else {
            binding.coverImage.setVisibility(View.GONE);
            PreviewVideoHelper.getInstance().loadPreview(binding.videoView, binding.coverImage, deviceVideoUrl);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        PreviewVideoHelper.getInstance().releaseP2pSession();
    }
}
