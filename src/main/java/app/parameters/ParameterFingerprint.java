/*
 * Produces a hex SHA-256 fingerprint of a fixed parameter identity. The app and hardware ids are
 * serialized with two zero integers into a byte buffer, hashed, and rendered as lowercase hex. The
 * ids are set only in the constructor, so every instance yields the same string.
 */
package app.parameters;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class ParameterFingerprint
{

    public final String appId;
    public final String hardwareId;

    public ParameterFingerprint() {
        this.appId = "app-builtin-photo";
        this.hardwareId = "unconfigured";
    }

    public final String computeFingerprint() throws IOException, NoSuchAlgorithmException {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(stream);
        out.writeUTF(this.appId);
        out.writeUTF(this.hardwareId);
        out.writeInt(0);
        out.writeInt(0);
        out.flush();
        // SHA-256 yields 32 bytes, so the result is always 64 hex characters.
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(stream.toByteArray());

        // Lowercase hex encoding of the digest
        final StringBuilder builder = new StringBuilder();
        final int length = digest.length;
        for (int i = 0; i < length; i++) {
            final Object[] args = new Object[1];
            final byte b = digest[i];
            final Locale locale = Locale.US;
            // The mask maps the signed byte into 0 to 255, so byte -1 prints as ff instead of a
            // negative number.
            args[0] = b & 0xFF;
            builder.append(String.format(locale, "%02x", args));
        }
        return builder.toString();
    }
}
