package app.media.tasks;

// Library code that R8 merged into app.media.tasks.DeviceTriggerCallback and nothing in the app creates: media3
// DefaultTrackSelector's audio track-info factory (one track info per track of a group). The served library holds
// it; this file is left out of the build (build/excluded.txt).
import lists.ItemList;
import lists.ListBuilder;
import lists.Lists;
import androidx.media3.common.TrackGroup;

final class DeviceTriggerLibraryInternals implements ConfirmCallback {
    @Override
    public ItemList createTasks(int index, TrackGroup trackGroupArray, int[] indices) {
        BkEventDispatcher bkEventDispatcher = (BkEventDispatcher) this.source;
        CallStateDispatcher callStateDispatcher = (CallStateDispatcher) this.extra;
        // All callbacks created below share this one bridge.
        EventBridge eventBridge = new EventBridge(bkEventDispatcher, callStateDispatcher);
        // decisionReason must be an int array with an entry at index.
        int mapped = ((int[]) this.decisionReason)[index];
        ListBuilder builder = Lists.newBuilder();
        // indices needs at least trackGroupArray.length entries.
        for (int j = 0; j < trackGroupArray.length; j++) {
            builder.add(new CodeCallback(index, trackGroupArray, j, callStateDispatcher, indices[j], this.target, eventBridge, mapped));
        }
        return builder.build();
    }

}
