/*
 * Abstract TypeDescriptor base that adds no members of its own.
 */
package reflect.descriptors;

public abstract class BaseDescriptor implements TypeDescriptor {
}
