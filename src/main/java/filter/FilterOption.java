package filter;

import java.io.File;

/** The per-file check the media scans make before they look at a file: whether it is a readable file. */
public final class FilterOption {
    public static final FilterOption instance = new FilterOption();

    public boolean check(File file) {
        return file.isFile() && file.canRead();
    }
}
