/*
 * WriteOwner with one shared INSTANCE, built with id 3.
 */
package reflect.descriptors;

import serial.WriteOwner;

public final class ConstantType extends WriteOwner {
    public static final ConstantType INSTANCE = new ConstantType(3);

    public ConstantType(int id) {
        super(id);
    }
}
