/*
 * WriteOwner with two named instances, both built with id 3.
 */
package reflect.descriptors;

import serial.WriteOwner;

public final class UnitType extends WriteOwner {
    public static final UnitType FIRST = new UnitType(3);
    public static final UnitType SECOND = new UnitType(3);

    public UnitType(int id) {
        super(id);
    }
}
