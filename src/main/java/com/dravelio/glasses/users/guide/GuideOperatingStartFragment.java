/*
 * Plays the device preview video on the video guide screen. The preview is reloaded in every
 * onStart and released in every onStop, so it follows the fragment's visibility rather than its
 * view's lifetime. The layout gets a GuideOperatingStartHolder wrapping this fragment.
 * onViewCreated casts the host to GuideOperatingActivity. When that activity's fromGuide flag is
 * set, it records that guidance was shown, installs an insets listener, and resizes and restyles
 * the container and duration text, converting dp and sp values to pixels.
 */
package com.dravelio.glasses.users.guide;

import app.binding.DeviceCache;

import androidx.core.view.ViewCompat;

import app.databinding.VideoGuideBinding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding3.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.keepalive.PreviewVideoHelper;

import androidx.core.widget.TextViewCompat;

import app.prefs2.PrefsHolder;

import androidx.core.content.ContextCompat;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.MediaTaskCallback;
import com.dravelio.glasses.users.guide.data.api.ConfigApiStores;

public class GuideOperatingStartFragment extends Fragment {

    public VideoGuideBinding binding;

    public String deviceName;
    public String deviceVideoUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceName = DeviceCache.getPref("device_name");
        // A missing name still yields a URL ending in "null", but onStart only uses it when
        // deviceName is non-empty.
        deviceVideoUrl = ConfigApiStores.DEVICE_NAME_PREVIEW_VIDEO_URL + deviceName;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.video_guide, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setVariable(7, new GuideOperatingStartHolder(this));
        return binding.getRoot();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so binding is set here; if the name is empty the static
        // cover stays and nothing is loaded.
        if (TextUtils.isEmpty(deviceName)) {
            binding.cover.setVisibility(View.VISIBLE);
        } else {
            binding.cover.setVisibility(View.GONE);
            PreviewVideoHelper.getInstance().loadPreview(binding.player, binding.cover, deviceVideoUrl);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        GuideOperatingActivity activity = (GuideOperatingActivity) requireActivity();
        if (activity.fromGuide) {
            // The flag is only written on the fromGuide path; opening the screen another way
            // leaves it unchanged.
            PrefsHolder.prefs.putBoolean("use_guidance_has_shown", true);
            // Multiplying by density turns dp into pixels: at density 2.75, the 200 dp height
            // becomes 550 px and the 217 dp margin rounds 596.75 to 597 px.
            final float density = getResources().getDisplayMetrics().density;

            ViewCompat.setOnApplyWindowInsetsListener(view, new MediaTaskCallback(13));
            // Forces an inset pass now, so the new listener runs without waiting for the next
            // system inset change.
            ViewCompat.requestApplyInsets(view);

            ViewGroup.MarginLayoutParams container = (ViewGroup.MarginLayoutParams) binding.container.getLayoutParams();
            container.height = Math.round(200 * density);
            container.topMargin = Math.round(217 * density);
            binding.container.setLayoutParams(container);

            binding.durationView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            binding.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Apply font style
            Typeface fontMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            binding.durationView.setTypeface(fontMedium);
            binding.durationView.setIncludeFontPadding(false);

            // Converts 28 sp to pixels with the user's font scale: at a scaled density of 3 this
            // gives 84 px. Setting it as the line height spaces the 20 sp text at 28 sp per line,
            // and removing the font padding (above) keeps that spacing exact.
            int customFontSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics()));
            TextViewCompat.setLineHeight(binding.durationView, customFontSize);

            ViewGroup.MarginLayoutParams durationViewParams = (ViewGroup.MarginLayoutParams) binding.durationView.getLayoutParams();
            // Chained assignment gives both side margins the same 37 dp pixel value.
            durationViewParams.leftMargin = durationViewParams.rightMargin = Math.round(37 * density);
            durationViewParams.topMargin = Math.round(12 * density);
            binding.durationView.setLayoutParams(durationViewParams);
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with the loadPreview call in onStart, so each start/stop cycle opens and releases
        // one session.
        PreviewVideoHelper.getInstance().releaseP2pSession();
    }
}
