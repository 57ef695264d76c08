/*
 * Serves one shared adapter for both a primitive type and its wrapper class, so int and Integer,
 * for example, resolve to the same instance.
 */
package app.json.typeadapters;

import com.google.gson.reflect.TypeToken;

import m6.A_2;
import m6.z_2;

public final class PairTypeAdapterFactory implements A_2 {
    public final Class unboxedType;
    public final Class boxedType;
    public final z_2 adapter;

    public PairTypeAdapterFactory(Class unboxedType, Class boxedType, z_2 adapter) {
        this.unboxedType = unboxedType;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    // Hands out the adapter for either the primitive or the boxed type.
    @Override
    public final z_2 a(m6.l_2 configKey, TypeToken typeToken) {
        Class rawType = typeToken.getRawType();
        // Raw classes are compared by identity, so every other type gets null.
        if (rawType == unboxedType || rawType == boxedType) {
            return adapter;
        }
        return null;
    }

    @Override
    public final String toString() {
        // Example: the Integer pair prints Factory[type=java.lang.Integer+int,adapter=...], boxed
        // name first.
        return "Factory[type=" + boxedType.getName() + "+" + unboxedType.getName() + ",adapter=" + adapter + "]";
    }
}
