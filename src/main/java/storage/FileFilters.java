package storage;

import java.io.File;

/**
 * The files the gallery leaves out: hidden working files (".tmp_image_...", ".resolution_backup_...")
 * and files still being written (".tmp", ".temp").
 */
public final class FileFilters {
    public static boolean isExcluded(File file) {
        String name = file.getName();
        return name.startsWith(".") || name.endsWith(".tmp") || name.endsWith(".temp");
    }
}
