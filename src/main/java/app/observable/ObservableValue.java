package app.observable;

import app.binding3.ObservableField;

public final class ObservableValue extends ObservableField {
    
    public ObservableValue(Object initialValue) {
        super(initialValue);
    }

    @Override
    public final void set(Object newValue) {
        // Also notifies when the same value is set again
        boolean hasChanged = this.mValue == newValue;
        // mValue is read before super.set runs, so notifyChange() fires only when newValue is the
        // same reference already held.
        super.set(newValue);
        if (hasChanged) {
            notifyChange();
        }
    }
}
