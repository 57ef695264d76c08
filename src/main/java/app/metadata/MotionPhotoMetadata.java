/*
 * Immutable value giving where the photo part and the video part sit in a motion photo, as a start
 * position and a size for each, plus the photo's presentation timestamp in microseconds. Equality,
 * hashing and the text form all use the same five fields, so two instances built from the same
 * numbers are equal and hash alike.
 */
package app.metadata;

import app.firmware.ota.ImageFileChecker;
import metadata.InterpolationUtils;

public final class MotionPhotoMetadata implements InterpolationUtils {
    public final long photoPresentationTimestampUs;
    public final long photoSize;
    public final long photoStartPosition;
    public final long videoSize;
    public final long videoStartPosition;

    /**
     * The argument order is photo start, photo size, photo timestamp, video start, video size,
     * which is not the order the fields are declared in, so callers must pass the values in this
     * order.
     */
    public MotionPhotoMetadata(long j, long j2, long j3, long j4, long j5) {
        this.photoStartPosition = j;
        this.photoSize = j2;
        this.photoPresentationTimestampUs = j3;
        this.videoStartPosition = j4;
        this.videoSize = j5;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class match is required, so only another MotionPhotoMetadata can compare equal.
        if (obj == null || MotionPhotoMetadata.class != obj.getClass()) {
            return false;
        }
        MotionPhotoMetadata motionPhotoMetadata = (MotionPhotoMetadata) obj;
        return this.photoStartPosition == motionPhotoMetadata.photoStartPosition && this.photoSize == motionPhotoMetadata.photoSize && this.photoPresentationTimestampUs == motionPhotoMetadata.photoPresentationTimestampUs && this.videoStartPosition == motionPhotoMetadata.videoStartPosition && this.videoSize == motionPhotoMetadata.videoSize;
    }

    public final int hashCode() {
        // Folds the fields in the order photo start, photo size, timestamp, video start, video
        // size, with a 527 seed and a multiplier of 31 per step; if every hashLong result were 0
        // the value would be 527·31⁴ = 486,695,567.
        return ImageFileChecker.hashLong(this.videoSize) + ((ImageFileChecker.hashLong(this.videoStartPosition) + ((ImageFileChecker.hashLong(this.photoPresentationTimestampUs) + ((ImageFileChecker.hashLong(this.photoSize) + ((ImageFileChecker.hashLong(this.photoStartPosition) + 527) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        long j = this.photoStartPosition;
        long j2 = this.photoSize;
        long j3 = this.photoPresentationTimestampUs;
        long j4 = this.videoStartPosition;
        long j5 = this.videoSize;
        // 132 is only an initial capacity, and the builder grows if the numbers are longer.
        StringBuilder sb = new StringBuilder(132);
        sb.append("Motion photo metadata: photoStartPosition=");
        sb.append(j);
        sb.append(", photoSize=");
        sb.append(j2);
        sb.append(", photoPresentationTimestampUs=");
        sb.append(j3);
        sb.append(", videoStartPosition=");
        sb.append(j4);
        sb.append(", videoSize=");
        sb.append(j5);
        return sb.toString();
    }
}
