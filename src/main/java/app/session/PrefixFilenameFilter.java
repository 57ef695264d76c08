/*
 * Filename filter that matches by prefix, with the type code adding a suffix test. Type 1 also
 * needs a .tmp ending, and type 2 needs .mp4 in any letter case. Every other code, including 0 and
 * unknown values, checks the prefix alone.
 */
package app.session;

import java.io.File;
import java.util.Locale;

public final class PrefixFilenameFilter implements java.io.FilenameFilter {
    public final int type;
    public final String prefix;

    public PrefixFilenameFilter(String prefix, int type) {
        super();
        this.type = type;
        this.prefix = prefix;

    }

    @Override
    public boolean accept(File dir, String name) {
        switch (type) {
            case 0:
                return name.startsWith(this.prefix);
            case 1:
                return name.startsWith(prefix) && name.endsWith(".tmp");
            case 2:
                // Only the suffix is lowercased, and the prefix match stays case-sensitive. With
                // prefix "ab", "abc.MP4" is accepted but "AB.mp4" is not.
                return name.startsWith(prefix) && name.toLowerCase(Locale.US).endsWith(".mp4");
            case 3:
                return name.startsWith(prefix);
            case 4:
                return name.startsWith(prefix);
            case 5:
                return name.startsWith(prefix);
            default:
                return name.startsWith(prefix);
        }
    }
}
