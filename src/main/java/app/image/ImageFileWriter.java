package app.image;

import android.content.Context;

import app.avi.util.CommonHelpers;
import app.util4.ImageBackupUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one photo the glasses stream over BLE into a JPEG in the app's cache ("vision" folder):
 * mode 1 a single photo, mode 2 a photo of a stream. stream is null once closed or when the file
 * could not be opened; finishFile hands over the file only when something was written.
 */
public final class ImageFileWriter {
    public final int mode;
    public Object file;
    public Object stream;

    public ImageFileWriter(int mode, File file, FileOutputStream stream) {
        this.mode = mode;
        this.file = file;
        this.stream = stream;
    }

    public static ImageFileWriter create(int mode) {
        Context context = ImageBackupUtils.appContext.getApplicationContext();
        File dir = new File(context.getCacheDir(), "vision");
        File file = new File(dir, (mode == 2 ? "stream_" : "photo_") + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            if (dir.isDirectory() || dir.mkdirs()) {
                stream = new FileOutputStream(file, false);
            }
        } catch (IOException e) {
            CommonHelpers.logDebugTagged("ImageFileWriter", "open failed: " + e.getMessage());
        }
        return new ImageFileWriter(mode, file, stream);
    }

    /** Closes the stream; the file when it holds bytes, else null (an empty file is deleted). */
    public File finishFile() {
        File target = (File) this.file;
        FileOutputStream out = (FileOutputStream) this.stream;
        this.stream = null;
        if (out == null) {
            return null;
        }
        try {
            out.close();
        } catch (IOException e) {
            CommonHelpers.logDebugTagged("ImageFileWriter", "close failed: " + e.getMessage());
            return null;
        }
        if (target.isFile() && target.length() > 0) {
            return target;
        }
        target.delete();
        return null;
    }
}
