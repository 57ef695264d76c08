package app.func;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A list step of a pipeline, chosen by kind. Kind 8 is the home screen's grouping result: the
 * media items grouped by type (type to items) become the one list the home screen publishes,
 * each group in turn; with no group the merged items it was made for stand as they are.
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
        for (Object group : groups.values()) {
            result.addAll((Collection) group);
        }
        return result;
    }
}
