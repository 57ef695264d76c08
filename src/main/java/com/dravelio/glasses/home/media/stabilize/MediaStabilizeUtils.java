package com.dravelio.glasses.home.media.stabilize;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

import app.device.ToastUtils;
import app.galroza.PrompterFiles;
import app.media3.MediaUtils;
import app.prefs2.PrefsHolder;
import app.util4.ImageBackupUtils;
import ui.dialog.ClickHandler;

import com.dravelio.base.utils.MediaGalleryPublisher;

import com.dravelio.glasses.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Helpers of the media screens: the text bindings of the generated bindings, the checks of the
 * stabilize pipeline's file names, and the reminder log lines.
 */
public final class MediaStabilizeUtils {
    public static final String TAG = "MediaStabilize";

    private MediaStabilizeUtils() {
    }

    /** A text view's tap action: a tap runs action's onClick; with no action the view keeps its listener. */
    public static void bindTextAction(TextView view, View.OnClickListener previous, ClickHandler action) {
        if (action != null) {
            view.setOnClickListener(v -> action.onClick());
        } else if (previous != null) {
            view.setOnClickListener(null);
        }
    }

    /** Sets the text only when it differs, so a rebind does not move the cursor or relayout. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        if (text instanceof android.text.Spanned) {
            if (text.equals(old)) {
                return;
            }
        } else if (old != null && text != null && TextUtils.equals(text.toString(), old.toString())) {
            return;
        }
        view.setText(text);
    }

    /** Tells the two-way binding listener after each change of the view's text. */
    public static void setTextWatcher(TextView view, TextWatcher previous, InverseBindingListener textChanged) {
        if (previous != null) {
            view.removeTextChangedListener(previous);
        }
        if (textChanged == null) {
            return;
        }
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChanged.onChange();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static String getText(TextView view) {
        return view.getText().toString();
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static byte[] readBytes(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The title of an imported prompter text file: its name without the ".txt" ending, or, for a
     * file without a name, the text itself; either way as the preview title the editor shows.
     */
    public static String buildTitle(String displayName, String text) {
        String name = displayName == null ? "" : displayName.trim();
        if (name.toLowerCase().endsWith(".txt")) {
            name = name.substring(0, name.length() - 4).trim();
        }
        return PrompterFiles.previewTitle(isEmpty(name) ? text : name);
    }

    /** Tells the user that a capture was refused because the glasses' battery is low. */
    public static void showLowBatteryTip(Context context) {
        ToastUtils.show(context, R.string.capture_low_battery);
    }

    /**
     * Tells the user that stabilisation has not finished yet (the record list's start refused
     * with code 8), as the media list does for a clip still being stabilised.
     */
    public static void showStabilizeTip(Context context) {
        ToastUtils.show(context, R.string.anti_shake_not_completed);
    }

    /**
     * With the debug switch "debug_save_imported_original_video_data" on, keeps a copy of a queued
     * task's original data (the video, and its gyro and frame files where given) in
     * cacheDir/media_diagnostics/original_videos, which the debug export zips. A file of the same
     * name and size there counts as already kept.
     */
    public static void backupOriginal(StabilizeTask task) {
        if (!PrefsHolder.prefs.preferences.getBoolean("debug_save_imported_original_video_data", false)) {
            return;
        }
        File directory = new File(ImageBackupUtils.appContext.getApplicationContext().getCacheDir(), "media_diagnostics/original_videos");
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("create backup directory failed: " + directory.getAbsolutePath());
        }
        for (String path : new String[]{task.sourcePath, task.targetPath, task.displayName}) {
            File source = TextUtils.isEmpty(path) ? null : new File(path);
            if (source == null || !source.isFile()) {
                continue;
            }
            File target = new File(directory, source.getName());
            if (target.exists() && target.length() == source.length()) {
                continue;
            }
            try {
                MediaGalleryPublisher.copyFile(source, target);
            } catch (IOException e) {
                target.delete();
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Threads given to one ffmpeg run. */
    public static int threadCount() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    /** A stabilize or enhance output ("stabilized-", "ff-stabilized-", "ff-enhanced-", ...). */
    public static boolean isProcessing(File file) {
        return MediaUtils.isStabilizedName(file.getName());
    }

    /** An output of the old pipeline ("0stabilized-", "no-stabilized-"). */
    public static boolean isLegacy(File file) {
        return MediaUtils.isLegacyStabilized(file.getName());
    }

    /**
     * A stage's file the pipeline goes on from (the FFmpeg path's 30 fps interpolation, published
     * under its "ff-stabilized-" name), not a finished output: those are listed, their originals
     * left out for them (MediaItemDedupe).
     */
    public static boolean isIntermediateFile(File file) {
        return MediaUtils.hasPrefix(file.getName(), "ff-stabilized-interpolated_30fps_");
    }

    public static boolean isStabilizedFile(File file) {
        return MediaUtils.isProcessedName(file.getName());
    }

    public static void log(String message) {
        logDebug(message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logWarn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
