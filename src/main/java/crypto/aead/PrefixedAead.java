/*
 * Aead that works over a set of keyset entries. Encrypt uses the set's source entry and puts that
 * entry's prefix in front of its ciphertext. Decrypt splits off a five-byte prefix, tries each
 * entry listed under it, and then falls back to the entries listed under OutputPrefixType.RAW with
 * the whole input. Failures from single entries are caught, and one GeneralSecurityException is
 * thrown only after every candidate has failed.
 */
package crypto.aead;

import androidx.lifecycle.e0;

import app.binding3.MediaUtils;
import app.glasses.GlassesManager;
import app.keys.KeyHolder;

import cipher.Aead;
import cipher.KeysetEntry;
import cipher.OutputPrefixType;

import monitoring.Engine;
import monitoring.EngineHolder;
import monitoring.MonitorRegistry;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

public final class PrefixedAead implements Aead {

    public final GlassesManager primitiveSet;
    public final e0 monitor;
    public final e0 lock;

    public PrefixedAead(GlassesManager primitiveSet) {
        this.primitiveSet = primitiveSet;

        KeyHolder keyHolder = (KeyHolder) primitiveSet.payload;

        e0 noOpMonitor = MonitorRegistry.NO_OP;
        if (keyHolder.keys.isEmpty()) {
            this.monitor = noOpMonitor;
            this.lock = noOpMonitor;
        } else {
            Engine key = (Engine) EngineHolder.LOCAL.threadLocal.get();
            if (key == null) {
                key = EngineHolder.DEFAULT;
            }

            Engine engine = key;
            MonitorRegistry.register(primitiveSet);
            engine.getClass();
            this.monitor = noOpMonitor;
            this.lock = noOpMonitor;
        }
    }

    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        e0 monitor = this.monitor;
        GlassesManager manager = this.primitiveSet;
        try {
            KeysetEntry source = (KeysetEntry) manager.source;
            byte[] prefix = source.prefix;
            // The prefix is copied with Arrays.copyOf, so the array handed to concatBytes is not
            // source.prefix itself; a null prefix stays null.
            byte[] ciphertext = MediaUtils.concatBytes(new byte[][]{prefix == null ? null : Arrays.copyOf(prefix, prefix.length), ((Aead) source.primitive).encrypt(plaintext, associatedData)});

            int keyId = ((KeysetEntry) manager.source).keyId;
            monitor.getClass();

            return ciphertext;

        } catch (GeneralSecurityException ex) {
            monitor.getClass();
            // The inner primitive's exception is rethrown unchanged.
            throw ex;
        }
    }

    @Override
    public final byte[] decrypt(byte[] ciphertext, byte[] aad) throws GeneralSecurityException {

        // Only inputs longer than five bytes are split. For example, a 30-byte ciphertext gives
        // prefix bytes 0–4 and a 25-byte payload, while a 5-byte input goes straight to the
        // raw-key loop.
        if (ciphertext.length > 5) {
            byte[] prefix = Arrays.copyOf(ciphertext, 5);
            byte[] payload = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);

            for (KeysetEntry entry : (List<KeysetEntry>) primitiveSet.lookupList(prefix)) {
                try {
                    // Only the payload after the prefix goes to the inner primitive. The first
                    // entry that succeeds wins, so the order returned by lookupList decides which
                    // key is used.
                    byte[] decrypted = ((Aead) entry.primitive).decrypt(payload, aad);

                    lock.getClass();
                    return decrypted;
                } catch (GeneralSecurityException ex) {
                    // The failure is logged, and the loop moves on to the next matching entry
                    // instead of stopping.
                    AeadKeyManager.logger.info("ciphertext prefix matches a key, but cannot decrypt: " + ex);
                }
            }
        }

        // Fall back to keys without an output prefix
        for (KeysetEntry entry : (List<KeysetEntry>) primitiveSet.lookupList(OutputPrefixType.RAW)) {
            try {
                // Raw entries receive the whole ciphertext, first five bytes included, and their
                // failures are not logged.
                byte[] decrypted = ((Aead) entry.primitive).decrypt(ciphertext, aad);

                lock.getClass();
                return decrypted;
            } catch (GeneralSecurityException ex) {
            }
        }

        lock.getClass();
        // Reached when no prefixed or raw entry decrypts, including when neither lookup returns
        // any entries.
        throw new GeneralSecurityException("decryption failed");
    }
}
