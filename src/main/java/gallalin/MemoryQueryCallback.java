/*
 * Receives a repository query result and pushes it into the owning MessageItem. Both modes convert
 * the list, store it with setItems and publish a copy on the item's LiveData.
 */
package gallalin;

import java.util.ArrayList;
import java.util.List;

import com.dravelio.glasses.home.ai.memory.data.ResultCallback;

public final class MemoryQueryCallback implements ResultCallback {
    public final int mode;
    public final MessageItem owner;

    public MemoryQueryCallback(MessageItem messageItem, int i) {
        this.mode = i;
        this.owner = messageItem;
    }

    @Override // com.dravelio.glasses.home.ai.memory.data.ResultCallback
    public final void onResult(List list) {
        switch (this.mode) {
            case 0:
                MessageItem messageItem = this.owner;
                messageItem.getClass();
                ArrayList convert = MessageItem.convert(list);
                messageItem.setItems(convert);
                // A new ArrayList is published, so observers never hold the list given to
                // setItems; LiveData.setValue requires the main thread, so this result must arrive
                // there.
                messageItem.liveData.setValue(new ArrayList(convert));
                return;
            default:
                MessageItem messageItem2 = this.owner;
                messageItem2.getClass();
                ArrayList convert2 = MessageItem.convert(list);
                messageItem2.setItems(convert2);
                messageItem2.liveData.setValue(new ArrayList(convert2));
                return;
        }
    }
}
