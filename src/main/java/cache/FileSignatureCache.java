package cache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The files of a media download session by canonical path, each with its signature "size:mtime":
 * those under the media root when the session starts and each file downloaded in it.
 */
public final class FileSignatureCache {
    /** The media root's canonical path with a trailing separator; null between sessions. */
    public String rootPath;
    public final HashMap<String, String> signatures = new HashMap<>();

    /** Records every file under dir, sub-folders included. */
    public void scan(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child);
            } else if (child.isFile()) {
                String path;
                try {
                    path = child.getCanonicalPath();
                } catch (IOException e) {
                    path = child.getAbsolutePath();
                }
                signatures.put(path, child.length() + ":" + child.lastModified());
            }
        }
    }
}
