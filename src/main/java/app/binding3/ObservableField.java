package app.binding3;

/** A value that tells its callbacks when it is set to another value. */
public class ObservableField<T> extends BaseObservable {
    public T mValue;

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
