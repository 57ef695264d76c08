/*
 * Saved view state for a MaterialButton that adds its checked flag to the superclass state.
 */
package app.button;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.StateCreator;
import app.state.AbstractSavedState;

public final class MaterialButtonSavedState
extends AbstractSavedState {
    public static final Parcelable.Creator<MaterialButtonSavedState> CREATOR;
    public boolean checked;

    static {
        CREATOR = new StateCreator(2);
    }

    public MaterialButtonSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            MaterialButtonSavedState.class.getClassLoader();
        }
        // Read at the position writeToParcel wrote it, after the superclass data. Any value other
        // than 1 reads as false.
        boolean checked = parcel.readInt() == 1;
        this.checked = checked;
    }

    public MaterialButtonSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written as 1 or 0 after the superclass data, matching the read order in the Parcel
        // constructor.
        parcel.writeInt(this.checked ? 1 : 0);
    }
}
