/*
 * ClassifierType with four named instances, all built with id 3, so they differ only by object
 * identity.
 */
package reflect.descriptors;

public final class ReferenceType extends ClassifierType {
    public static final ReferenceType FIRST = new ReferenceType(3);
    public static final ReferenceType SECOND = new ReferenceType(3);
    public static final ReferenceType THIRD = new ReferenceType(3);
    public static final ReferenceType FOURTH = new ReferenceType(3);

    public ReferenceType(int id) {
        super(id);
    }
}
