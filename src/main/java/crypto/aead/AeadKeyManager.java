/*
 * Singleton KeyManager that reports Aead as both its primitive class and its key class. It builds
 * a PrefixedAead around a given primitive set, and AeadConfigInit registers its INSTANCE.
 */
package crypto.aead;

import app.glasses.GlassesManager;

import cipher.Aead;
import cipher.KeyManager;

import java.util.logging.Logger;

public final class AeadKeyManager implements KeyManager {

    public static final Logger logger = Logger.getLogger(AeadKeyManager.class.getName());
    public static final AeadKeyManager INSTANCE = new AeadKeyManager();

    @Override
    public final Class getPrimitiveClass() {
        return Aead.class;
    }

    @Override
    public final Class getKeyClass() {
        return Aead.class;
    }

    @Override
    public final Object createPrimitive(GlassesManager primitiveSet) {
        // Each call builds a new PrefixedAead; nothing is cached here.
        return new PrefixedAead(primitiveSet);
    }
}
