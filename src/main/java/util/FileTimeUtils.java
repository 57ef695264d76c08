package util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

/** A file's times as the media lists show them. */
public final class FileTimeUtils {
    private FileTimeUtils() {
    }

    /**
     * When the file was created, in milliseconds; where the file system keeps no creation time
     * (or it cannot be read), its last-modified time.
     */
    public static long getCreateTime(File file) {
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
        } catch (IOException | UnsupportedOperationException e) {
            return file.lastModified();
        }
    }
}
