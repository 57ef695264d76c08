/*
 * Holds the parent view's saved state for a subclass and writes it to and reads it from a Parcel,
 * using EMPTY_STATE as the marker for having no parent state.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import creators.FilterOption;

/**
 * Base class for view saved states that wrap the state of the parent class.
 */
public abstract class AbstractSavedState implements Parcelable {
    public static final AbstractSavedState EMPTY_STATE = new AbstractSavedState() {};
    public static final Creator<AbstractSavedState> CREATOR = new FilterOption(6);
    public final Parcelable superState;

    public AbstractSavedState() {
        this.superState = null;
    }

    public AbstractSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        } else {
            // Passing EMPTY_STATE stores null, so the marker itself is never written to the
            // Parcel; the Parcel constructor turns a null read back into EMPTY_STATE.
            if (superState == EMPTY_STATE) {
                superState = null;
            }

            this.superState = superState;
        }
    }

    public AbstractSavedState(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        this.superState = superState != null ? superState : EMPTY_STATE;
    }

    public final int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.superState, flags);
    }
}
