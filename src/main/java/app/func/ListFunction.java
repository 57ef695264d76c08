package app.func;

import com.dravelio.glasses.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list step of a pipeline, chosen by kind. Kind 8 is the home screen's grouping result: the
 * items' types grouped (type to its entries) order the merged items it was made for into the one
 * list the home screen publishes, each type's items in turn; with no group they stand as they are.
 */
public final class ListFunction implements Mapper {
    public final List items;
    public final int kind;

    public ListFunction(List items, int kind) {
        this.items = items;
        this.kind = kind;
    }

    @Override
    public Object apply(Object arg) {
        Map groups = (Map) arg;
        if (groups == null || groups.isEmpty()) {
            return new ArrayList(this.items);
        }
        ArrayList result = new ArrayList(this.items.size());
        for (Object type : groups.keySet()) {
            for (Object item : this.items) {
                if (type.equals(((MediaItem) item).getType())) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
