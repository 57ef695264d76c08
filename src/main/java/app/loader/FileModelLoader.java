/*
 * Adapts a model into LoadData keyed by the model itself. Behaviour is chosen by kind. Kind 0
 * accepts any object, kind 1 expects a File, and other kinds accept nothing and return null.
 */
package app.loader;

import app.key.ObjectKey;
import app.options.LoadOptions;

import java.io.File;

public final class FileModelLoader implements ModelLoader {
    /**
     * Shared instance of kind 0 that accepts any model.
     */
    public static final FileModelLoader ANY_LOADER = new FileModelLoader(0);
    public final int kind;

    public FileModelLoader(int kind) {
        this.kind = kind;
    }

    @Override public boolean handles(Object obj) {
        switch (kind) {
            case 0:
                return true;
            case 1: {
                // The cast throws ClassCastException for models that are not Files, so kind 1 must
                // only be given Files.
                File file = (File) obj;
                return true;
            }
            default:
                return false;
        }
    }

    @Override public LoadData buildLoadData(Object obj, int width, int height, LoadOptions options) {
        switch (kind) {
            case 0:
                return new LoadData(new ObjectKey(obj), new ObjectDataFetcher(obj, 1));
            case 1: {
                File file = (File) obj;
                // Kind 1 passes 0 to ObjectDataFetcher and kind 0 passes 1, so the two kinds
                // create different fetcher variants.
                return new LoadData(new ObjectKey(file), new ObjectDataFetcher(file, 0));
            }
            default:
                return null;
        }
    }
}
