/*
 * Registers AEAD support with KeyRegistry when this class is first loaded, entirely from the
 * static initializer. It checks a one-entry primitive map for duplicate factories, registers the
 * AeadKeyManager instance, and adds a PrimitiveWrapper only when Tink is not restricted to
 * FIPS-only algorithms.
 */
package crypto.aead;

import com.google.protobuf.MiscHelpers;

import cipher.Aead;
import cipher.KeyRegistry;

import primitives.KeyTypeEntry;
import primitives.PrimitiveWrapper;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import proto.PrimitiveTag;
import proto.ProtoFields;
import com.google.crypto.tink.config.internal.TinkFipsUtil;

public abstract class AeadConfigInit {

    public static final int DEFAULT_VARIANT;

    static {
        DEFAULT_VARIANT = 0;
        KeyTypeEntry[] entries = {new KeyTypeEntry(Aead.class, 9)};
        HashMap map = new HashMap<>();
        // Reject a second factory for the same primitive class
        KeyTypeEntry entry = entries[0];
        boolean containsKey = map.containsKey(entry.primitiveClass);
        Class primitiveClass = entry.primitiveClass;
        if (containsKey) {
            String message = MiscHelpers.appendCanonicalName(primitiveClass,
                    new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive "));
            throw new IllegalArgumentException(message);
        }
        map.put(primitiveClass, entry);
        Class firstPrimitiveClass = entries[0].primitiveClass;
        Collections.unmodifiableMap(map);
        int configNameField = ProtoFields.CONFIG_NAME_FIELD_NUMBER;
        try {
            // The key manager is registered before the wrapper, so a failure here skips wrapper
            // registration.
            KeyRegistry.registerKeyManager(AeadKeyManager.INSTANCE);
            boolean availability = TinkFipsUtil.useOnlyFips();
            // When TinkFipsUtil reports FIPS-only mode, the wrapper is never registered.
            if (!availability) {
                KeyTypeEntry[] wrapperEntries = {new KeyTypeEntry(Aead.class, 9)};
                KeyRegistry.registerWrapper(new PrimitiveWrapper(PrimitiveTag.class, wrapperEntries, 8), true);
            }

        } catch (GeneralSecurityException e) {
            // Turning the checked exception into an initializer error makes class loading fail, so
            // later uses of this class raise NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }
}
