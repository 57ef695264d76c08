/*
 * Two observers in one class, chosen by kind. Kind 0 watches a type value and rewires scanState so
 * it follows exactly one of mediaItems, imageItems or filteredItems. Any other kind copies each
 * list it receives into scanState.
 */
package com.dravelio.glasses.home.media;

import androidx.lifecycle.Observer;

import app.log.AppLog;

import java.util.List;

public final class MediaListObserver implements Observer {
    public final int kind;
    public final MediaViewModel owner;
    public MediaListObserver(MediaViewModel owner, int i) {
        this.kind = i;
        this.owner = owner;
    }
    @Override
    public final void onChanged(Object arg) {
        switch (this.kind) {
            case 0: {
                Integer type = (Integer) arg;
                MediaViewModel vm = this.owner;
                // All three sources are removed first. Re-adding a source that is already attached
                // with a different observer would throw, and this also keeps only one source
                // feeding scanState.
                vm.scanState.removeSource(vm.mediaItems);
                vm.scanState.removeSource(vm.imageItems);
                vm.scanState.removeSource(vm.filteredItems);
                // Type 0 maps to mediaItems, 1 to imageItems and 2 to filteredItems; any other
                // value leaves scanState with no source, so it keeps its last value.
                if (type.intValue() == 0) {
                    MediaListObserver observer = new MediaListObserver(vm, 1);
                    vm.scanState.addSource(vm.mediaItems, observer);
                    return;
                }
                if (type.intValue() == 1) {
                    MediaListObserver observer = new MediaListObserver(vm, 1);
                    vm.scanState.addSource(vm.imageItems, observer);
                    return;
                }
                if (type.intValue() == 2) {
                    MediaListObserver observer = new MediaListObserver(vm, 1);
                    vm.scanState.addSource(vm.filteredItems, observer);
                }
                return;
            }
            default: {
                // A pass-through: each list from the current source is set on scanState unchanged.
                List data = (List) arg;
                AppLog.logMessage("发送数据给观察者");
                MediaViewModel vm = this.owner;
                vm.scanState.setValue(data);
            }
        }
    }
}
