/*
 * Consumer that appends each accepted element to a list it shares with its creator. With index 0
 * each element must be a MediaItem and its path is added; otherwise each element must be a file
 * path string and the decoded bitmap is added.
 */
package app.media.inspiration;

import android.graphics.BitmapFactory;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class BitmapListCollector implements Consumer {
    public final int type;
    public final ArrayList items;

    public BitmapListCollector(int index, ArrayList arrayList) {
        type = index;
        items = arrayList;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object argument) {
        switch (this.type) {
            case 0:
                MediaItem item = (MediaItem) argument;
                int i = InspirationSelectImageActivity.DEFAULT_INDEX;
                this.items.add(item.getPath());
                return;
            default:
                // BitmapFactory.decodeFile returns null for a file it cannot decode, so the list
                // may receive null entries.
                this.items.add(BitmapFactory.decodeFile((String) argument));
                return;
        }
    }
}
