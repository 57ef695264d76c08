package crash.process;

import app.pack.PackageBuilder;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.io.File;

/**
 * Two names: a PHMUX path's folder and file (MediaStorageHelpers.parsePhmuxPath), or the log zip job's output and input paths,
 * whose single emits the archive (Single.create).
 */
public final class PlatformInfoProvider implements SingleOnSubscribe {
    public final String frameworkName;
    public final String frameworkVersion;

    public PlatformInfoProvider(String platform, String unityVersion) {
        this.frameworkName = platform;
        this.frameworkVersion = unityVersion;
    }
    @Override
    public void subscribe(SingleEmitter emitter) throws Throwable {
        // Here frameworkName is used as the output path and frameworkVersion as the input file
        // path, so both must be non-null, since new File(null) throws NullPointerException. An
        // existing output file is deleted first.
        final String filePath = this.frameworkName;
        final File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        final PackageBuilder multipart = new PackageBuilder(filePath);
        multipart.addFile(new File(this.frameworkVersion));
        emitter.onSuccess(multipart.result);
    }


}
