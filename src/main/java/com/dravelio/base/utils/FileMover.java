package com.dravelio.base.utils;

import android.content.Context;
import android.graphics.Path;
import android.widget.CompoundButton;

import androidx.core.graphics.PathParser;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import app.galroza.SentenceBoundary;
import app.lorromex.IntPair;
import app.util2.FileListResolver;

import avi.normalize.MediaIndexer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * File moves (rename, else copy and delete) and the small helpers the app keeps beside them.
 */
public final class FileMover {
    /** The image loader's configuration, once the loader module has made it. */
    public static Object config;

    /**
     * Moves source onto target, replacing it: a rename when the file system allows it, else a
     * copy followed by deleting the source. False when the move failed; a failed copy leaves the
     * source where it was.
     */
    public static boolean move(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (target.exists() && !target.delete()) {
            return false;
        }
        if (source.renameTo(target)) {
            return true;
        }
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            target.delete();
            return false;
        }
        source.delete();
        return true;
    }

    /** Checks or unchecks the button only when its state differs, so no listener fires for nothing. */
    public static void setChecked(CompoundButton button, boolean checked) {
        if (button.isChecked() != checked) {
            button.setChecked(checked);
        }
    }

    /** The path drawn by SVG path data. */
    public static Path parsePath(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }

    /** The downloadable-font emoji configuration, or null when the device has no font provider. */
    public static FontRequestEmojiCompatConfig createProvider(Context context) {
        return DefaultEmojiCompatConfig.create(context);
    }

    /** Adds each file of directory under prefix + its name; a missing directory adds nothing. */
    public static void addDirectoryEntries(File directory, String prefix, Map entries) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                entries.put(prefix + file.getName(), file);
            }
        }
    }

    /**
     * The sentence whose [start, end) range holds position, found by binary search over the
     * ordered ranges; null when no sentence holds it.
     */
    public static SentenceBoundary findBoundary(int position, List ranges) {
        int low = 0;
        int high = ranges.size() - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            SentenceBoundary boundary = (SentenceBoundary) ranges.get(middle);
            if (position < boundary.start) {
                high = middle - 1;
            } else if (position >= boundary.end) {
                low = middle + 1;
            } else {
                return boundary;
            }
        }
        return null;
    }

    /**
     * The current stamp of a prompter file on the glasses: the seconds since the epoch, so that a
     * later change gets a larger stamp.
     */
    public static int nowStamp() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * A new file's create and update stamps (kind and limit): the first stamp from base up, at
     * least 1, that no file in taken holds.
     */
    public static IntPair nextFreeStamps(int base, Set taken) {
        int stamp = Math.max(base, 1);
        while (taken.contains(stamp)) {
            stamp++;
        }
        return new IntPair(stamp, stamp);
    }

    /**
     * Why a file an SDK saved cannot be used as output: "missing" when there is no such file,
     * "empty" when it holds no bytes; "" when it can be used.
     */
    public static String validateOutput(File file) {
        if (file == null || !file.isFile()) {
            return "missing";
        }
        return file.length() > 0 ? "" : "empty";
    }

    /**
     * A batch's downloaded paths as the files to import: each source is read from the path it now
     * plays from (a normalized AVI's output), and the resolver keeps the source path as that file's
     * alias so the batch still answers for the path it was given. A source whose file is gone is
     * an extra path: it leaves the pending list with the batch. The portrait crop is the batch's
     * own later step and resolves the same way.
     */
    public static FileListResolver resolve(List sources, boolean cropToPortrait) {
        FileListResolver resolver = new FileListResolver();
        for (Object item : sources) {
            String source = (String) item;
            if (source == null || source.isEmpty()) {
                continue;
            }
            File file = new File(MediaIndexer.instance.resolveOutputPath(source));
            if (!file.isFile()) {
                resolver.extraPaths.add(source);
                continue;
            }
            resolver.paths.add(file);
            if (!file.getAbsolutePath().equals(source)) {
                resolver.aliases.put(file.getAbsolutePath(), source);
            }
        }
        return resolver;
    }
}
