/*
 * ReleaseInfo holds two strings whose meaning depends on kind. With kind 2 it acts as a value
 * pair: equality, hash and text match androidx Pair. Other kinds fall back to Object identity. The
 * full constructor validates its inputs, sets kind 1 and requires parameter schema 6. When
 * subscribed as a Single, it replaces any file at first with output built by PackageBuilder from
 * the file named by second, and emits the result.
 */
package app.ota;

import java.io.File;

import app.device.net.TaggedHandler;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import app.pack.PackageBuilder;

public final class ReleaseInfo implements SingleOnSubscribe {
    /**
     * Only 2 selects pair semantics in equals, hashCode and toString; any other value keeps Object
     * behaviour.
     */
    public final int kind;
    public String first;
    public String second;

    public ReleaseInfo() {
        // Both strings stay null, so two no-arg instances are equal and hash to 0.
        kind = 2;
    }

    public ReleaseInfo(final String firmwarePath, final String sourceHash, final int kind) {
        this.kind = kind;
        first = firmwarePath;
        second = sourceHash;
    }

    public ReleaseInfo(
            final String firmwarePath, final String sourceManifestHash, final long createdAtEpochSeconds,
            final String target, final String productParamsFlashHash,
            final TaggedHandler productParameters,
            final byte[] productParamsImage, final byte[] sourceManifestJson) {
        kind = 1;
        // Strings must be non-empty, at most 256 chars (target 128), and the flash hash exactly 64
        // lowercase hex digits. Byte arrays must hold 1..1,048,576 and 1..65,536 bytes. A null
        // array throws NullPointerException instead.
        if (firmwarePath == null || firmwarePath.isEmpty() || firmwarePath.length() > 256 || sourceManifestHash == null
                || sourceManifestHash.isEmpty() || sourceManifestHash.length() > 256 || target == null || target.length() > 128
                || productParamsFlashHash == null || !productParamsFlashHash.matches("[0-9a-f]{64}") || target.isEmpty()
                || createdAtEpochSeconds < 0
                || productParamsImage.length == 0 || productParamsImage.length > 1_048_576 || sourceManifestJson.length == 0
                || sourceManifestJson.length > 65_536) {
            throw new IllegalArgumentException("Invalid release record");
        }
        this.first = firmwarePath;
        this.second = sourceManifestHash;
        // 参数表第 4 项为 schema 版本
        final long schemaVersion = ((long[]) productParameters.target).clone()[3];
        // target must be a long[] of at least four elements, or a cast or index exception escapes
        // here.
        if (schemaVersion != 6L) {
            throw new IllegalArgumentException("Product parameters require schema 6; received "
                    + schemaVersion + ". Obtain a complete authenticated package; legacy JSON cannot be migrated in App.");
        }
    }

    @Override
    public boolean equals(final Object other) {
        switch (this.kind) {
            case 2: {
                // For kind 2, equality needs an O.b_2 or a kind-2 record whose a and b match first and second.
                if (other instanceof ReleaseInfo) {
                    final ReleaseInfo record = (ReleaseInfo) other;
                    // Requiring kind 2 keeps a kind-1 record with the same strings unequal.
                    return record.kind == 2 && ObjectsCompat.equals(record.first, this.first)
                            && ObjectsCompat.equals(record.second, this.second);
                }
                // For example, Pair("a","b") equals a kind-2 record holding "a" and "b".
                return other instanceof Pair &&
                        ObjectsCompat.equals(((Pair) other).first, this.first) &&
                        ObjectsCompat.equals(((Pair) other).second, this.second);
            }
            default: {
                return super.equals(other);
            }
        }
    }

    @Override
    public int hashCode() {
        switch (this.kind) {
            case 2: {
                // Same XOR as androidx Pair.hashCode, so records equal to a Pair share its hash;
                // identical strings give 0.
                return (this.first == null ? 0 : this.first.hashCode()) ^ (this.second == null ? 0 : this.second.hashCode());
            }
            default: {
                return super.hashCode();
            }
        }
    }

    @Override
    public void subscribe(final SingleEmitter emitter) throws Throwable {
        // The delete result is ignored.
        final File existing = new File(this.first);
        if (existing.exists()) {
            existing.delete();
        }
        final PackageBuilder builder = new PackageBuilder(this.first);
        builder.addFile(new File(this.second));
        // Exceptions thrown above reach the subscriber through onError.
        emitter.onSuccess(builder.result);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2: {
                // Example: first "a", second "b" gives "Pair{a b}".
                return "Pair{" + this.first + " " + this.second + '}';
            }
            default: {
                return super.toString();
            }
        }
    }
}
