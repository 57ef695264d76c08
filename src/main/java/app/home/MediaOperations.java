/*
 * Applies a delete or remove of one media entry to whichever view model this instance wraps,
 * casting target by kind on every call. deleteItem and removeItem only rewrite the matching
 * entries, passing path and two flags that differ between them (true, true versus true, false).
 * deleteFile clears the match with a null path and both flags false, then may also delete the file
 * on disk. Nothing is stored between calls, so the operations can be issued in any order.
 */
package app.home;

import android.text.TextUtils;

import app.base.BaseViewModel;
import app.firmware.ota.ImageFileChecker;
import app.log.AppLog;
import com.dravelio.glasses.home.media.MediaSelectViewModel;
import com.dravelio.glasses.home.media.MediaViewModel;

import java.io.File;

/**
 * kind picks the target view model: 0 HomeViewModel, 1 MediaSelectViewModel, anything else
 * MediaViewModel. Each operation updates that model's items matching source, with the narrower
 * list updated before the full media list.
 */
public final class MediaOperations {
    /**
     * Fixed at construction; each method switches on it, and any value other than 0 or 1 falls to
     * the MediaViewModel branch, so kind 2 and kind -1 behave the same.
     */
    public final int kind;
    /**
     * Never checked against kind here: a HomeViewModel wrapped with kind 1 fails with a
     * ClassCastException only when an operation first casts it.
     */
    public final BaseViewModel target;

    public MediaOperations(BaseViewModel viewModel, int kind) {
        this.kind  = kind;
        this.target = viewModel;
    }

    /**
     * source selects the items to update; path is used only for the disk step and is never passed
     * to the view model.
     */
    public final void deleteFile(String source, String path) {
        BaseViewModel viewModel = target;
        switch (kind) {
            case 1: {
                ((MediaSelectViewModel)viewModel).updatePaths(((MediaSelectViewModel)viewModel).selectedItems, source, null, false, false);
                ((MediaSelectViewModel)viewModel).updatePaths(((MediaSelectViewModel)viewModel).mediaItems, source, null, false, false);
                // An empty or null path skips the disk step, leaving any file untouched.
                if (!TextUtils.isEmpty((CharSequence)path)) {
                    final File file = new File(path);
                    long length = (ImageFileChecker.getFileLength(file));
                    // Only a file that exists and whose reported length is zero or less is
                    // deleted: a 0-byte leftover at path is removed, while a 5 MB file stays on
                    // disk and the method just breaks out.
                    if ( file.exists()&& length <= 0L) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("MediaSelectVm delete failure video file success ? ");
                        // delete() runs inside the log message, so its true or false result is
                        // only logged and nothing else checks it.
                        sb.append(file.delete());
                        sb.append(" , path = ");
                        sb.append(path);
                        AppLog.logTrace(sb.toString());
                        // This return and the later break both end the method, since nothing
                        // follows the switch.
                        return;
                    }
                }
                break;
            }
            // The home model gets one updateMatchingItems call instead of the two list passes the
            // other kinds make.
            case 0: {
                ((HomeViewModel)viewModel).updateMatchingItems(source, null, false, false);
                if (!TextUtils.isEmpty((CharSequence)path)) {
                    final File file2 = new File(path);
                    long length2 = (ImageFileChecker.getFileLength(file2));
                    if ( file2.exists()&& length2 <= 0L) {
                        final StringBuilder sb2 = new StringBuilder();
                        sb2.append("HomeVm delete failure video file success ? ");
                        sb2.append(file2.delete());
                        sb2.append(" , path = ");
                        sb2.append(path);
                        AppLog.logTrace(sb2.toString());
                        return;
                    }
                }
                break;
            }
            default: {
                ((MediaViewModel)viewModel).updateItemsPath(((MediaViewModel)viewModel).filteredItems, source, null, false, false);
                ((MediaViewModel)viewModel).updateItemsPath(((MediaViewModel)viewModel).mediaItems, source, null, false, false);
                if (!TextUtils.isEmpty((CharSequence)path)) {
                    final File file3 = new File(path);
                    long length3 = (ImageFileChecker.getFileLength(file3));
                    if ( file3.exists()&& length3 <= 0L) {
                        final StringBuilder sb3 = new StringBuilder();
                        sb3.append("MediaVm delete failure video file success ? ");
                        sb3.append(file3.delete());
                        sb3.append(" , path = ");
                        sb3.append(path);
                        AppLog.logTrace(sb3.toString());
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Same per-kind dispatch as deleteFile, but path is passed into the model with both flags true
     * and the file system is never touched.
     */
    public final void deleteItem(String source, String path) {
        BaseViewModel viewModel = this.target;
        switch (this.kind) {
            case 1: {
                ((MediaSelectViewModel)viewModel).updatePaths(((MediaSelectViewModel)viewModel).selectedItems, source, path, true, true);
                ((MediaSelectViewModel)viewModel).updatePaths(((MediaSelectViewModel)viewModel).mediaItems, source, path, true, true);
                break;
            }
            case 0: {
                ((HomeViewModel)viewModel).updateMatchingItems(source, path, true, true);
                break;
            }
            default: {
                ((MediaViewModel)viewModel).updateItemsPath(((MediaViewModel)viewModel).filteredItems, source, path, true, true);
                ((MediaViewModel)viewModel).updateItemsPath(((MediaViewModel)viewModel).mediaItems, source, path, true, true);
                break;
            }
        }
    }

    /**
     * Differs from deleteItem only in the last flag, which is false here; neither method checks
     * whether path is empty.
     */
    public final void removeItem(String source, String path) {
        BaseViewModel viewModel = this.target;
        switch (this.kind) {
            case 1: {
                ((MediaSelectViewModel)viewModel).updatePaths(((MediaSelectViewModel)viewModel).selectedItems, source, path, true, false);
                ((MediaSelectViewModel)viewModel).updatePaths(((MediaSelectViewModel)viewModel).mediaItems, source, path, true, false);
                break;
            }
            case 0: {
                ((HomeViewModel)viewModel).updateMatchingItems(source, path, true, false);
                break;
            }
            default: {
                ((MediaViewModel)viewModel).updateItemsPath(((MediaViewModel)viewModel).filteredItems, source, path, true, false);
                ((MediaViewModel)viewModel).updateItemsPath(((MediaViewModel)viewModel).mediaItems, source, path, true, false);
                break;
            }
        }
    }
}
