/*
 * Pairs a destination File with the name to save it under. The name is stored on its own and is
 * not taken from the File.
 */
package app.net;

import java.io.File;

public final class DownloadTarget {
    public final String fileName;
    public final File file;

    public DownloadTarget(File file, String saveName) {
        this.fileName = saveName;
        this.file = file;
    }
}
