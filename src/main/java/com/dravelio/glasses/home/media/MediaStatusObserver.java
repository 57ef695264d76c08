/*
 * Chooses which item list of a MediaSelectViewModel feeds its eventLiveData. With kind 0 it
 * receives an Integer: it removes mediaItems, pendingItems and selectedItems as sources, then adds
 * back the one chosen by the value 0, 1 or 2 with a new kind-1 observer; any other value leaves no
 * source. With any other kind it receives a List and sets it on eventLiveData.
 */
package com.dravelio.glasses.home.media;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import app.log.AppLog;
import java.util.List;

public final class MediaStatusObserver implements Observer {
    /**
     * 0 switches the source list; any other value forwards a list.
     */
    public final int kind;
    public final MediaSelectViewModel owner;

    public MediaStatusObserver(MediaSelectViewModel viewModel, int kind) {
        this.kind = kind;
        this.owner = viewModel;

    }
    @Override
    public final void onChanged(Object object) {
        switch (kind) {
            case 0:
                Integer value = (Integer) object;
                MediaSelectViewModel viewModel = owner;
                MediatorLiveData mediatorLiveData = viewModel.eventLiveData;
                MutableLiveData mediaItems = viewModel.mediaItems;
                // MediatorLiveData.addSource throws when a source is already attached with a
                // different observer, and each switch creates a new observer, so all three sources
                // are removed first. At most one list feeds the mediator afterwards.
                mediatorLiveData.removeSource(mediaItems);
                MutableLiveData pendingItems = viewModel.pendingItems;
                MediatorLiveData mediatorLiveData2 = viewModel.eventLiveData;
                mediatorLiveData2.removeSource(pendingItems);
                MutableLiveData selectedItems = viewModel.selectedItems;
                mediatorLiveData2.removeSource(selectedItems);
                // The value is unboxed, so it must not be null.
                if (value.intValue() == 0) {
                    MediaStatusObserver observer = new MediaStatusObserver(viewModel, 1);
                    mediatorLiveData.addSource(mediaItems, observer);
                } else if (value.intValue() == 1) {
                    MediaStatusObserver localBeanObserver = new MediaStatusObserver(viewModel, 1);
                    mediatorLiveData.addSource(pendingItems, localBeanObserver);
                } else if (value.intValue() == 2) {
                    MediaStatusObserver observer = new MediaStatusObserver(viewModel, 1);
                    mediatorLiveData.addSource(selectedItems, observer);
                }
                return;
            default:
                List value2 = (List) object;
                AppLog.logMessage("发送数据给观察者");
                // setValue must run on the main thread, which is where MediatorLiveData delivers
                // source changes.
                owner.eventLiveData.setValue(value2);
                return;
        }

    }
}
