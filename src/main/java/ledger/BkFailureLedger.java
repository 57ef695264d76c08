package ledger;

import java.util.ArrayList;

/**
 * The tally of one BK FTP download session: the local paths of the files saved, the failures
 * (CRPFileDownloadFailure) met, and the remote paths skipped after a failure stopped the rest. Each
 * list starts with the given capacity.
 */
public final class BkFailureLedger {
    public final ArrayList<String> downloaded;
    public final ArrayList<Object> secondary;
    public final ArrayList<String> skipped;

    public BkFailureLedger(int capacity) {
        this.downloaded = new ArrayList<>(capacity);
        this.secondary = new ArrayList<>(capacity);
        this.skipped = new ArrayList<>(capacity);
    }
}
