package app.elvevo;

import app.p2p.ConnectionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The BK OTA's small holders: the cache folder the firmware packages are prepared in, the scheduler
 * of the OTA steps (value), the manager or link listener a holder stands for (target, which the
 * link callback forwards to), and the firmware file helpers (.rbl files, copy, unzip).
 */
public final class FirmwareResolver implements ConnectionListener {
    public Object value;
    public final Object target;

    public FirmwareResolver() {
        this.target = null;
    }

    public FirmwareResolver(Object target) {
        this.target = target;
    }

    public ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        return ((ScheduledExecutorService) value).schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /** The folder a package is prepared in, under the cache folder and named after it; null without a cache folder. */
    public File getWorkDir(File packageFile) {
        if (!(value instanceof File)) {
            return null;
        }
        String name = packageFile.getName();
        int dot = name.lastIndexOf('.');
        return new File(new File((File) value, "bk_ota"), dot > 0 ? name.substring(0, dot) : name);
    }

    public static boolean isRblFile(File file) {
        return file != null && file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".rbl");
    }

    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    public static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String root = dir.getCanonicalPath();
                String path = out.getCanonicalPath();
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream stream = new FileOutputStream(out)) {
                    copy(in, stream);
                }
            }
        }
    }

    /** The first .rbl file in the folder or below it, or null. */
    public static File findRbl(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (isRblFile(file)) {
                return file;
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findRbl(file);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void onReady() {
        ((ConnectionListener) target).onReady();
    }

    @Override
    public void onConnectFailed() {
        ((ConnectionListener) target).onConnectFailed();
    }
}
