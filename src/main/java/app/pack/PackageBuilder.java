/*
 * Builds a zip at path: addFile opens the stream, add recurses through the source writing one
 * entry per file and a slash-ended entry per directory, and result is set once the stream has
 * closed.
 */
package app.pack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a file, or a directory with everything under it, into one zip archive at path; result is
 * the archive once written.
 */
public final class PackageBuilder {
    public final String path;
    public File result;

    public PackageBuilder(String path) {
        this.path = path;
    }

    public void addFile(File source) throws IOException {
        File archive = new File(path);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            add(out, source, source.getName());
        }
        // Reached only if writing and closing succeed; an exception leaves result as it was.
        result = archive;
    }

    public static void add(ZipOutputStream out, File source, String name) throws IOException {
        if (source.isDirectory()) {
            File[] children = source.listFiles();
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles gives null when the directory can't be read, which leaves just its empty
            // entry.
            if (children != null) {
                for (File child : children) {
                    // Names nest by path, so a.txt inside docs becomes docs/a.txt.
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(source)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.closeEntry();
    }
}
