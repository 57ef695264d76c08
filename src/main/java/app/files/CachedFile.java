/*
 * Pairs a file with its TransferSettings and passes the ColorStops and the constant 3 up to
 * TypedHolder; all fields are fixed at construction.
 */
package app.files;

import common.TypedHolder;

import packet.TransferSettings;
import media.runtime.ColorStops;

import java.io.File;

public final class CachedFile extends TypedHolder {

    public final File file;

    public final TransferSettings policy;

    public CachedFile(
            File file,
            TransferSettings policy,
            ColorStops colors
    ) {
        super(colors, 3);
        this.file = file;
        this.policy = policy;
    }
}
