/*
 * Abstract WriteOwner subclass that passes its id to the parent class.
 */
package reflect.descriptors;

import serial.WriteOwner;

public abstract class ClassifierType extends WriteOwner {
    public ClassifierType(int id) {
        super(id);
    }
}
