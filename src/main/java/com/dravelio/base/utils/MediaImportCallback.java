/*
 * Serves three roles, picked by constructor and by the method called; target holds either a host
 * activity or an AtomicBoolean, and each method casts it. With the boolean form, release returns
 * one permit to HeavyFfmpegGate.gate at most once. With an activity, accept merges imported media
 * into a VideoBuilderSelectActivity, and onClick passes showToast to updateAiVoiceWakeUp on a
 * SettingOtherActivity. A method called on the wrong form fails its cast.
 */
package com.dravelio.base.utils;

import android.widget.Toast;

import app.func.Callback;
import com.dravelio.glasses.R;
import ui.dialog.ClickHandler;
import androidx.appcompat.app.AppCompatActivity;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.videobuilder.MediaSelection;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;
import com.dravelio.glasses.home.setting.SettingOtherActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaImportCallback implements Callback, ClickHandler {
    /**
     * Holds the constructor flag: whether a permit was acquired, whether accept shows the limit
     * toast, and the value onClick passes on.
     */
    public final
    boolean showToast;

    public final Object target;

    public void release() {
        // compareAndSet lets only the first call succeed, so repeated calls return the permit
        // once, and nothing is returned if none was acquired.
        if (showToast && ((AtomicBoolean) target).compareAndSet(false, true)) {
            HeavyFfmpegGate.gate.release();
        }
    }

    @Override
    public void accept(Object obj) {
        MediaSelection mediaSelection = (MediaSelection) obj;
        VideoBuilderSelectActivity videoBuilderSelectActivity = (VideoBuilderSelectActivity) target;
        videoBuilderSelectActivity.visibleFlag = false;
        boolean addedNew = false;
        for (MediaItem item : mediaSelection.items) {
            // Null items and already-selected paths are skipped, so re-importing media adds no
            // duplicates.
            if (item != null && !(videoBuilderSelectActivity.containsItem(item.getPath()))) {
                item.setSelected(true);
                videoBuilderSelectActivity.selectedItems.add(item);
                addedNew = true;
            }
        }
        // The list is refreshed only when something new was added.
        if (addedNew) {
            videoBuilderSelectActivity.refreshList();
        }
        // The failure toast takes priority over the limit toast, whose text is filled with 10.
        if (mediaSelection.failedCount > 0) {
            Toast.makeText(videoBuilderSelectActivity, R.string.media_import_failed, Toast.LENGTH_SHORT).show();
        } else if (showToast) {
            Toast.makeText(videoBuilderSelectActivity, videoBuilderSelectActivity.getString(R.string.video_builder_max_media, 10), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick() {
        SettingOtherActivity settingOtherActivity = (SettingOtherActivity) target;
        // The setting changes only when ensureConnected returns true for this action key.
        if (settingOtherActivity.ensureConnected("ai_voice_wake_up_confirm")) {
            settingOtherActivity.updateAiVoiceWakeUp(showToast);
        }
    }

    public MediaImportCallback(AppCompatActivity hostActivity, boolean showToast) {
        target = hostActivity;
        this.showToast = showToast;
    }

    public MediaImportCallback(boolean acquired, AtomicBoolean released) {
        showToast = acquired;
        target = released;
    }
}
