/*
 * Abstract WriteOwner subclass that passes its id to the parent class; PrimitiveType extends it.
 */
package reflect.descriptors;

import serial.WriteOwner;

public abstract class SimpleType extends WriteOwner {
    public SimpleType(int id) {
        super(id);
    }
}
