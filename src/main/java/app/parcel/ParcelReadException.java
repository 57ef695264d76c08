/*
 * Runtime exception for a failed Parcel read, whose message adds the parcel's current read
 * position and total data size to the caller's text.
 */
package app.parcel;

import android.os.Parcel;

import text.StringUtils;

public final class ParcelReadException extends RuntimeException {
    public ParcelReadException(String str, Parcel parcel) {
        super(describe(str, parcel));
    }

    private static String describe(String str, Parcel parcel) {
        int position = parcel.dataPosition();
        int size = parcel.dataSize();
        // The capacity adds the lengths of str, " Parcel: pos=" (13 characters), the position
        // digits, " size=" (6 characters) and the size digits, so the builder does not need to
        // grow.
        StringBuilder sb = new StringBuilder(String.valueOf(str).length() + 13 + String.valueOf(position).length() + 6 + String.valueOf(size).length());
        StringUtils.appendParts(sb, str, " Parcel: pos=", position, " size=");
        sb.append(size);
        return sb.toString();
    }
}
