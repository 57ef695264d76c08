package wheel;

/** Told of the item a wheel settles on (the item's data, e.g. an hour label "07"). */
public interface OnWheelItemSelectedListener {
    void onItemSelected(Object payload);
}
