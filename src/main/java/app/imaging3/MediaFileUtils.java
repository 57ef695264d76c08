/*
 * Gives a fixed media directory inside the app's internal files directory, and a plain
 * byte-for-byte file copy.
 */
package app.imaging3;


import app.util4.ImageBackupUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class MediaFileUtils {
    /**
     * Resolved when the class loads, so ImageBackupUtils.appContext must already be set; the
     * directory is only named here, not created.
     */
    public static final File mediaDirectory = new File(ImageBackupUtils.appContext.getApplicationContext().getFilesDir(),
            new StringBuilder("acmewear").append(File.separator).append("wifi").append(File.separator).append("media_inspiration").toString());

    /**
     * Copies in 1 KB chunks until read returns 0 or -1. The destination is created or truncated.
     * Any I/O error propagates to the caller after both streams are closed, and close failures are
     * attached as suppressed. A missing source fails at FileInputStream construction, before any
     * output is opened.
     */
    public static void copyFile(File file, File file2) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            try {
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read <= 0) {
                        break;
                    } else {
                        fileOutputStream.write(bArr, 0, read);
                    }
                }
                fileOutputStream.close();
                fileInputStream.close();
            } catch (Throwable th) {
                try {
                    fileOutputStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (Throwable th3) {
            try {
                fileInputStream.close();
            } catch (Throwable th4) {
                th3.addSuppressed(th4);
            }
            throw th3;
        }
    }
}
