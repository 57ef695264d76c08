package download;

import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Saves a downloaded body as the file at path (making its folder dir first) and hands the file on;
 * the body is closed whether or not the write succeeds.
 */
public final class SaveFileFunction implements Function<ResponseBody, File> {
    public final String path;
    public final String dir;

    public SaveFileFunction(String path, String dir) {
        this.path = path;
        this.dir = dir;
    }

    @Override
    public File apply(ResponseBody body) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            body.close();
            throw new IOException("cannot create " + dir);
        }
        File file = new File(path);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            body.close();
        }
        return file;
    }
}
