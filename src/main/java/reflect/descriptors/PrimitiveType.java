/*
 * Nine named SimpleType instances, all built with the same id 3. Since the ids match, code that
 * needs to tell them apart must compare object identity.
 */
package reflect.descriptors;

public final class PrimitiveType extends SimpleType {
    /**
     * Each constant is a separate object even though every constructor call uses the same id.
     */
    public static final PrimitiveType FIRST = new PrimitiveType(3);
    public static final PrimitiveType SECOND = new PrimitiveType(3);
    public static final PrimitiveType THIRD = new PrimitiveType(3);
    public static final PrimitiveType FOURTH = new PrimitiveType(3);
    public static final PrimitiveType FIFTH = new PrimitiveType(3);
    public static final PrimitiveType SIXTH = new PrimitiveType(3);
    public static final PrimitiveType SEVENTH = new PrimitiveType(3);
    public static final PrimitiveType EIGHTH = new PrimitiveType(3);
    public static final PrimitiveType NINTH = new PrimitiveType(3);

    public PrimitiveType(int id) {
        super(id);
    }
}
