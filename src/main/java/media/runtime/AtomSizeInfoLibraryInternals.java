package media.runtime;

import atomparse.AtomDescriptor;

import mediautil.AtomTypes;

import text.StringUtils;

// Library code that R8 merged into media.runtime.AtomSizeInfo and nothing in the app creates:
// media3's AtomSizeTooSmallSniffFailure (an MP4 sniff failure, served by media3-extractor) and an
// empty variant. Out of the build (build/excluded.txt).
public final class AtomSizeInfoLibraryInternals implements AtomDescriptor {
    // 决定 toString 的形式
    public final int variant;
    public int type;
    public int minHeaderSize;
    public long size;

    /**
     * Variant 2 leaves all fields at zero.
     */
    public AtomSizeInfoLibraryInternals() {
        variant = 2;
    }

    public AtomSizeInfoLibraryInternals(int type, long size, int minHeaderSize) {
        variant = 1;
        this.type = type;
        this.size = size;
        this.minHeaderSize = minHeaderSize;
    }

    @Override
    public String toString() {
        switch (variant) {
            // Only variant 1 prints as AtomSizeTooSmall; the others use Object.toString.
            case 1: {
                StringBuilder builder = new StringBuilder("AtomSizeTooSmall{type=").append(AtomTypes.toTypeString(type))
                        .append(", size=").append(size).append(", minHeaderSize=");
                return StringUtils.appendAndBuild(minHeaderSize, "}", builder);
            }
            default:
                return super.toString();
        }
    }
}
