/*
 * Interface constants whose values come from static factory methods, which run when the interface
 * is initialized. PRIMARY_OID holds a KeyParameters built from the last identifier string listed.
 */
package crypto.oid;

import params.KeyParameters;

public interface OidRegistry {
    KeyParameters PRIMARY_OID = createPrimaryOid();

    // only the last identifier built here is kept
    static KeyParameters createPrimaryOid() {
        new KeyParameters("1.3.14.3.2.2");
        new KeyParameters("1.3.14.3.2.3");
        new KeyParameters("1.3.14.3.2.4");
        new KeyParameters("1.3.14.3.2.6");
        new KeyParameters("1.3.14.3.2.7");
        new KeyParameters("1.3.14.3.2.8");
        new KeyParameters("1.3.14.3.2.9");
        new KeyParameters("1.3.14.3.2.17");
        return new KeyParameters("1.3.14.3.2.26");
    }

    boolean EXTRA_OIDS_REGISTERED = registerExtraOids();

    /**
     * Builds three more KeyParameters objects without storing them here, and always returns true.
     */
    static boolean registerExtraOids() {
        new KeyParameters("1.3.14.3.2.27");
        new KeyParameters("1.3.14.3.2.29");
        new KeyParameters("1.3.14.7.2.1.1");
        return true;
    }
}
