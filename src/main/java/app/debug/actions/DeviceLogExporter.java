/*
 * Builds a zip of diagnostic media inside a Callable: the sorted files from the originals
 * directory, then whatever FileMover.addDirectoryEntries collects from the invalid-images and
 * original-videos directories, each under its own folder prefix. Entries go into an
 * insertion-ordered map keyed by archive path, so the zip follows that order. A repeated path
 * keeps its first position but takes the later file. The archive is written as a temp file in the
 * output directory and returned in an Optional, which is empty when there was nothing to pack. Any
 * failure or thread interrupt deletes the partial archive and rethrows.
 */
package app.debug.actions;

import com.mibeza.imgsdk.nativebridge.MediaFileFilter;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import auth.ConverterFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DeviceLogExporter implements Callable {
    public final File originalsDir;
    public final File invalidImagesDir;
    public final File originalVideosDir;
    public final File outputDir;

    public DeviceLogExporter(
            File originalsDir,
            File invalidImagesDir,
            File originalVideosDir,
            File outputDir
    ) {
        this.originalsDir = originalsDir;
        this.invalidImagesDir = invalidImagesDir;
        this.originalVideosDir = originalVideosDir;
        this.outputDir = outputDir;
    }

    @Override
    public Object call() throws IOException {
        int defaultValue = SettingDebugActivity.DEFAULT_STATE;
        Map<String, File> entries = new LinkedHashMap();

        // A null listing is an error only when the directory exists, so a missing originals
        // directory simply contributes no entries.
        File[] images = originalsDir.listFiles(new MediaFileFilter(1));
        File[] imageFiles;
        if (images == null && originalsDir.exists()) {
            throw new IOException("Cannot list media directory");
        } else {
            if (images == null) {
                imageFiles = new File[0];
            } else {
                imageFiles = images;
            }

            // Sorting by the ConverterFunction(9) key fixes the order of originals in the archive,
            // since File.listFiles guarantees no order.
            Arrays.sort(imageFiles, Comparator.comparing(new ConverterFunction(9)));
            int imageLength = imageFiles.length;

            for (int index = 0; index < imageLength; ++index) {
                File file = imageFiles[index];
                entries.put("originals/" + file.getName(), file);
            }

            FileMover.addDirectoryEntries(invalidImagesDir, "invalid_images/", entries);
            FileMover.addDirectoryEntries(originalVideosDir, "original_videos/", entries);
            File archive;
            if (!entries.isEmpty()) {
                // The archive is created only when there is something to write, so an empty export
                // leaves no file in the output directory.
                archive = File.createTempFile("device_diagnostics_", ".zip", outputDir);

                try {
                    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));

                    try {
                        // One 64 KiB buffer is reused for every entry.
                        byte[] buffer = new byte[65536];
                        Iterator iterator = entries.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            File source = (File) entry.getValue();
                            // The interrupt flag is checked before each file and after each buffer
                            // read, so interrupting the calling thread stops the export within one
                            // chunk.
                            boolean interrupted = Thread.currentThread().isInterrupted();
                            if (interrupted) {
                                throw new IOException("Export interrupted");
                            }

                            // Size and modification time are captured before copying so they can
                            // be compared once the entry is closed.
                            long sourceSize = source.length();
                            long lastModified = source.lastModified();
                            zip.putNextEntry(new ZipEntry((String) entry.getKey()));
                            long copied = 0L;
                            FileInputStream input = new FileInputStream(source);

                            try {
                                int read;
                                while ((read = input.read(buffer)) != -1) {
                                    if (Thread.currentThread().isInterrupted()) {
                                        throw new IOException("Export interrupted");
                                    }

                                    zip.write(buffer, 0, read);
                                    copied += (long) read;
                                }
                            } catch (Throwable readError) {
                                try {
                                    input.close();
                                } catch (Throwable closeError) {
                                    readError.addSuppressed(closeError);
                                }

                                throw readError;
                            }

                            input.close();
                            zip.closeEntry();
                            // Reject the entry if the source file changed while it was being copied
                            if (!source.isFile() || copied != sourceSize || source.length() != sourceSize || source.lastModified() != lastModified) {
                                // For example, a 1000-byte file that grows to 1200 bytes mid-copy
                                // fails here even if all 1200 bytes were written, because copied
                                // must equal the size read before copying.
                                throw new IOException("Source changed during export");
                            }
                        }
                    } catch (Throwable writeError) {
                        try {
                            zip.close();
                        } catch (Throwable closeError) {
                            writeError.addSuppressed(closeError);
                        }

                        throw writeError;
                    }

                    zip.close();
                } catch (Throwable exportError) {
                    // Covers interrupts and change detection too, so no partial zip is left in the
                    // output directory when call throws.
                    archive.delete();
                    throw exportError;
                }
            } else {
                archive = null;
            }

            // Empty when no entries were found; otherwise, the finished archive.
            return Optional.ofNullable(archive);
        }
    }
}
