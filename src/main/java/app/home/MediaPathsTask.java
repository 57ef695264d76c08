/*
 * Resolves media sources through FileMover on the calling thread, then backs up the originals of
 * the resolved files. The resolver goes into resultRef and the backup result into pathsRef before
 * the resolved File list is returned. Callers can therefore read both references once call
 * completes. Both modes do the same work; mode 0 only presizes the path list.
 */
package app.home;

import app.util2.FileListResolver;
import app.util4.ImageBackupUtils;
import com.dravelio.base.utils.FileMover;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaPathsTask implements Callable {
    public final int mode;
    public final ArrayList list;
    public final boolean flag;
    public final AtomicReference resultRef;
    public final AtomicReference pathsRef;

    public MediaPathsTask(ArrayList list, boolean flag, AtomicReference resultRef, AtomicReference pathsRef, int mode) {
        this.mode = mode;
        this.list = list;
        this.flag = flag;
        this.resultRef = resultRef;
        this.pathsRef = pathsRef;
    }

    @Override
    public final Object call() {
        AtomicReference pathsRef = this.pathsRef;
        boolean flag = this.flag;
        ArrayList sources = this.list;
        AtomicReference resultRef = this.resultRef;
        switch (this.mode) {
            case 0: {
                final FileListResolver resolver = FileMover.resolve(sources, flag);
                resultRef.set(resolver);
                final ArrayList files = resolver.paths;
                // Each resolved entry must be a File. The path list keeps the order of
                // resolver.paths: two files give their absolute paths at index 0 and 1.
                ArrayList absolutePaths = new ArrayList(files.size());
                for (Object item : (Iterable)files) {
                    absolutePaths.add(((File) item).getAbsolutePath());
                }
                pathsRef.set(ImageBackupUtils.backupImportedOriginals(absolutePaths));
                return (Object)files;
            }
            default: {
                final FileListResolver resolver = FileMover.resolve(sources, flag);
                resultRef.set(resolver);
                ArrayList absolutePaths = new ArrayList();
                final ArrayList files = resolver.paths;
                for (final Object item : files) {
                    absolutePaths.add(((File) item).getAbsolutePath());
                }
                pathsRef.set(ImageBackupUtils.backupImportedOriginals(absolutePaths));
                return files;
            }
        }
    }
}
