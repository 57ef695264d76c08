/*
 * Read-only view of a type: name, nullability, inline flag, owner and annotations, plus per-index
 * names, flags, types and inner descriptors counted by getSize.
 */
package reflect.descriptors;

import serial.WriteOwner;

import java.util.List;

public interface TypeDescriptor {
    boolean hasFlag(int index);

    int indexOf(String name);

    WriteOwner getOwner();

    List getAnnotations();

    TypeDescriptor getInnerAt(int index);

    String getName();

    String getNameAt(int index);

    List getTypesAt(int index);

    int getSize();

    boolean isInline();

    boolean isNullable();
}
