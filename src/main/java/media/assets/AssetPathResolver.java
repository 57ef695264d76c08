package media.assets;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.log.AppLog;
import app.util4.ImageBackupUtils;

/**
 * Turns a template's asset path (relative to the app's assets, as the template parser writes
 * it) into a file that ffmpeg can read: the asset is copied once into the cache and that copy's
 * path is returned. An absolute path of an existing file is returned as it is; an empty path, or
 * an asset that can't be read, gives null.
 */
public final class AssetPathResolver {
    private AssetPathResolver() {
    }

    public static String resolve(String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }
        if (assetPath.startsWith("/") && new File(assetPath).isFile()) {
            return assetPath;
        }
        Context context = ImageBackupUtils.appContext.getApplicationContext();
        File target = new File(new File(context.getCacheDir(), "template_assets"), assetPath);
        if (target.isFile() && target.length() > 0) {
            return target.getAbsolutePath();
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            AppLog.logTrace("AssetPathResolver, cannot create " + dir.getAbsolutePath());
            return null;
        }
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            AppLog.logTrace("AssetPathResolver, copy failed for " + assetPath + ": " + e.getMessage());
            target.delete();
            return null;
        }
        return target.getAbsolutePath();
    }
}
