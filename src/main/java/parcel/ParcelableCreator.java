/*
 * Rebuilds an object from a Parcel, choosing the type by the kind fixed at construction. Kind 25
 * reads two parcelables and two ints into a PendingIntentParcel; any other kind throws when read.
 */
package parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import app.intent.PendingIntentParcel;

/* Parcelable.Creator of the app's parcelables, chosen by kind; 25 reads a PendingIntentParcel. */
public final class ParcelableCreator implements Parcelable.Creator<Object> {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        switch (kind) {
            case 25:
                // Read in the order PendingIntentParcel.writeToParcel writes.
                return new PendingIntentParcel(
                        source.readParcelable(IntentSender.class.getClassLoader()),
                        source.readParcelable(Intent.class.getClassLoader()),
                        source.readInt(),
                        source.readInt());
            default:
                throw new IllegalStateException("unknown parcelable kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Kind 25 gets a PendingIntentParcel[] of the requested size; other kinds get a plain
        // Object[] and do not throw here, unlike createFromParcel.
        return kind == 25 ? new PendingIntentParcel[size] : new Object[size];
    }
}
