package zip;

import app.pack.PackageBuilder;

import java.io.File;
import java.io.IOException;

/**
 * The debug screen's Allwinner audio export: once the recordings are converted into the mp3
 * folder, that folder is packed into the zip at zipPath (an older archive there is replaced) and
 * the archive is handed on for sharing.
 */
public final class ZipParams {
    public final String zipPath;
    public final String mp3Path;

    public ZipParams(String zipPath, String mp3Path) {
        this.zipPath = zipPath;
        this.mp3Path = mp3Path;
    }

    public File apply(Object converted) throws IOException {
        File zip = new File(zipPath);
        if (zip.exists()) {
            zip.delete();
        }
        PackageBuilder builder = new PackageBuilder(zipPath);
        builder.addFile(new File(mp3Path));
        return builder.result;
    }
}
