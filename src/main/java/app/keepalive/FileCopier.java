/*
 * Copies a file while reporting the outcome through a FileCopyCallback, and keeps one lazily
 * created shared instance.
 */
package app.keepalive;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileCopier {
    public static volatile FileCopier instance;

    static {
        String downloads = Environment.DIRECTORY_DOWNLOADS;
        String separator = File.separator;
    }

    /**
     * Copies file to file2 in 5 KB chunks. A missing source throws straight to the caller. I/O
     * errors during the copy go to onCopyFailure and are not rethrown. onCopySuccess runs before the
     * streams are closed.
     */
    public static void copyFileWithCallback(File file, File file2, FileCopyCallback editViewHolder) throws IOException {
        IOException iOException;
        if (!file.exists()) {
            // Checked before the try block, so this IOException reaches the caller instead of
            // onCopyFailure.
            throw new IOException("源文件不存在");
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                try {
                    byte[] bArr = new byte[5120];
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read <= 0) {
                            break;
                        } else {
                            fileOutputStream.write(bArr, 0, read);
                        }
                    }
                    // A runtime exception from onCopySuccess still closes both streams, but it
                    // propagates, because the outer catch only handles IOException.
                    editViewHolder.onCopySuccess(file2.getAbsolutePath());
                    fileOutputStream.close();
                    fileInputStream.close();
                    return;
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
        } catch (IOException e) {
            iOException = e;
            // The failure text includes the source's absolute path and the exception message.
            editViewHolder.onCopyFailure("复制：" + file.getAbsolutePath() + " 失败，原因：" + iOException.getMessage());
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the field is
     * volatile so other threads see the finished object.
     */
    public static synchronized FileCopier getInstance() {
        if (instance == null) {
            synchronized (FileCopier.class) {
                if (instance == null) {
                    instance = new FileCopier();
                }
            }
        }
        return instance;
    }
}
