package media.runtime;

/**
 * A processed photo's result (PhotoProcessor.processPhoto): its width, height and the time the
 * processing took, in milliseconds. The MP4 sniff-failure code R8 merged in is in
 * AtomSizeInfoLibraryInternals.
 */
public final class AtomSizeInfo {
    public final int variant;
    public int type;
    public int minHeaderSize;
    public long size;

    public AtomSizeInfo(int type, int minHeaderSize, long size) {
        variant = 0;
        this.type = type;
        this.minHeaderSize = minHeaderSize;
        this.size = size;
    }
}
