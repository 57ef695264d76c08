/*
 * Turns a list of file paths into a HashMap from each path to its video duration as display text,
 * or null when the path is not a regular file. Both branches of call() build the map in the same
 * way; kind only decides which view model's counter is read.
 */
package com.dravelio.glasses.home.media;

import app.firmware.ota.ImageFileChecker;
import app.keepalive.DurationFormatter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Maps each path to the duration text of its video, or to null when the path is not a regular file (missing or
 * a directory). Duplicate paths share one entry.
 */
public final class FileCheckCallable implements Callable {
    public final int kind;
    public final List source;

    public FileCheckCallable(List source, int kind) {
        this.kind = kind;
        this.source = source;
    }
    @Override
    public final Object call() {
        List source = this.source;
        switch (kind) {
            case 0 -> {
                AtomicInteger counter = MediaSelectViewModel.INSTANCE_COUNTER;
                // Sized to the list so the map does not have to grow; a repeated path overwrites
                // its entry with the same value.
                HashMap map = new HashMap<>(source.size());
                for (String path : (List<String>) source) {
                    File file = new File(path);
                    if (!file.isFile()) {
                        map.put(path, null);
                    } else {
                        // The duration is read in milliseconds from the file, then formatted into
                        // text by DurationFormatter.
                        map.put(path, DurationFormatter.format(ImageFileChecker.getDurationMs(file)));
                    }
                }
                return map;
            }
            default -> {
                AtomicInteger counter = MediaViewModel.COUNTER;
                HashMap map = new HashMap<>(source.size());
                for (String path : (List<String>) source) {
                    File file = new File(path);
                    if (!file.isFile()) {
                        map.put(path, null);
                    } else {
                        map.put(path, DurationFormatter.format(ImageFileChecker.getDurationMs(file)));
                    }
                }
                return map;
            }
        }
    }

}
