package app.background;

import app.util.AppUtils;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The debug page's log clearing: empties the directory at path (its files and folders; the
 * directory stays for later logs). The page tells the user it is done when this returns.
 */
public final class FailureNotifier implements Callable<Object> {
    public final String path;

    public FailureNotifier(String path) {
        this.path = path;
    }

    @Override
    public Object call() {
        AppUtils.deleteRecursively(new File(path));
        return Boolean.TRUE;
    }
}
