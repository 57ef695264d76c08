/*
 * Immutable value holding a single presentation time in microseconds, with equality, hashing and
 * text form all based on that one field.
 */
package app.metadata;

import app.firmware.ota.ImageFileChecker;
import metadata.InterpolationUtils;

public final class ThumbnailMetadata implements InterpolationUtils {
    public final long presentationTimeUs;

    public ThumbnailMetadata(long j) {
        this.presentationTimeUs = j;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ThumbnailMetadata.class != obj.getClass()) {
            return false;
        }
        return this.presentationTimeUs == ((ThumbnailMetadata) obj).presentationTimeUs;
    }

    public final int hashCode() {
        // This is the usual 17·31 seed plus the hash of the only field, so two instances with the
        // same time hash alike.
        return ImageFileChecker.hashLong(this.presentationTimeUs) + 527;
    }

    public final String toString() {
        long j = this.presentationTimeUs;
        StringBuilder sb = new StringBuilder(47);
        sb.append("ThumbnailMetadata: presentationTimeUs=");
        sb.append(j);
        return sb.toString();
    }
}
