package media.runtime;

import atomparse.AtomDescriptor;

import mediautil.AtomTypes;

import text.StringUtils;

public final class AtomSizeInfo implements AtomDescriptor {
    // 决定 toString 的形式
    public final int variant;
    public int type;
    public int minHeaderSize;
    public long size;

    /**
     * Variant 2 leaves all fields at zero.
     */
    public AtomSizeInfo() {
        variant = 2;
    }

    /**
     * The two constructors differ only in argument order; variant records which one ran.
     */
    public AtomSizeInfo(int type, int minHeaderSize, long size) {
        variant = 0;
        this.type = type;
        this.minHeaderSize = minHeaderSize;
        this.size = size;
    }

    public AtomSizeInfo(int type, long size, int minHeaderSize) {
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
