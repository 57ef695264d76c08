package nav;

import java.io.File;

import app.pack.PackageBuilder;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

/**
 * Kind 1: a navigation destination, its place name and the text searched for it. Kind 2: the
 * packing of a folder into a zip for sharing, run as a Single that emits the zip file; name is
 * the zip's path and query the folder's.
 */
public final class Destination implements SingleOnSubscribe {
    public final String name;
    public final String query;
    public final int kind;

    public Destination(String name, String query, int kind) {
        this.name = name;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public void subscribe(SingleEmitter emitter) throws Throwable {
        File zip = new File(name);
        if (zip.exists()) {
            zip.delete();
        }
        PackageBuilder builder = new PackageBuilder(name);
        builder.addFile(new File(query));
        emitter.onSuccess(builder.result);
    }

    @Override
    public String toString() {
        return "Destination{name='" + name + "', query='" + query + "'}";
    }
}
