/*
 * Converts String and URL models into other model types and forwards them to a delegate loader.
 * Kind 0 turns a string into a Uri. Any other kind wraps a URL in a StreamModel.
 */
package app.loader;

import android.net.Uri;
import android.text.TextUtils;

import app.options.LoadOptions;

import java.io.File;
import java.net.URL;

public final class StringUrlModelLoader implements ModelLoader {
    public final int kind;
    public final ModelLoader delegate;

    public StringUrlModelLoader(ModelLoader delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Both kinds accept every value, but the cast throws ClassCastException when the model has the
     * wrong type.
     */
    @Override public boolean handles(Object obj) {
        switch (kind) {
            case 0: {
                String str = (String) obj;
                return true;
            }
            default: {
                URL url = (URL) obj;
                return true;
            }
        }
    }

    @Override public LoadData buildLoadData(Object obj, int width, int height, LoadOptions options) {
        switch (kind) {
            case 0: {
                String str = (String) obj;
                Uri fromFile = TextUtils.isEmpty(str) ? null : str.charAt(0) == '/' ? Uri.fromFile(new File(str)) : Uri.parse(str);
                // A string without a scheme is treated as a file path
                if (fromFile != null && fromFile.getScheme() == null) {
                    fromFile = Uri.fromFile(new File(str));
                }
                if (fromFile != null && delegate.handles(fromFile)) {
                    return delegate.buildLoadData(fromFile, width, height, options);
                }
                // Returned when the string was empty or the delegate rejects the Uri.
                return null;
            }
            default: {
                URL url = (URL) obj;
                // Unlike the string path, delegate.handles is not checked before forwarding.
                return delegate.buildLoadData(new StreamModel((URL) obj), width, height, options);
            }
        }
    }
}
