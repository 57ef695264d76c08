/*
 * serializer() returns the ModelSerializers.INSTANCE object on every call.
 */
package model;

public final class SerializerProvider {
    public final Jc.a_2 serializer() {
        return ModelSerializers.INSTANCE;
    }
}
