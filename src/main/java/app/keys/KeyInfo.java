/*
 * Immutable value holder pairing a status callback object with a numeric key id, a type string and
 * a prefix string. Equality and hashCode cover the same four fields, so equal instances always
 * hash alike.
 */
package app.keys;

import app.code.CodeCallback;
import app.strings.StringConcat;

import java.util.Objects;

/**
 * Metadata about a key.
 */
public final class KeyInfo {
    public final CodeCallback status;
    public final int keyId;
    public final String keyType;
    public final String keyPrefix;

    public KeyInfo(CodeCallback status, int keyId, String keyType, String keyPrefix) {
        this.status = status;
        this.keyId = keyId;
        this.keyType = keyType;
        this.keyPrefix = keyPrefix;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof KeyInfo)) {
            return false;
        }
        KeyInfo other = (KeyInfo) o;
        // status is compared by identity, so two instances holding distinct but equal status
        // objects are unequal; keyType and keyPrefix must be non-null here or this throws
        // NullPointerException.
        return status == other.status
                && keyId == other.keyId
                && keyType.equals(other.keyType)
                && keyPrefix.equals(other.keyPrefix);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(status, keyId, keyType, keyPrefix);
    }

    @Override
    public final String toString() {
        // Builds text such as (status=..., keyId=7, keyType='a', keyPrefix='b'); the prefix and
        // the closing quote and parenthesis are passed separately to StringConcat.finish to
        // complete it.
        return StringConcat.finish(
                new StringBuilder("(status=").append(status)
                        .append(", keyId=").append(keyId)
                        .append(", keyType='").append(keyType)
                        .append("', keyPrefix='"),
                keyPrefix,
                "')");
    }
}
