package app.transport2;

import app.binding3.ObservableArrayList;
import app.binding3.ObservableBoolean;
import app.binding3.ObservableField;
import app.binding3.ObservableInt;

import java.util.HashSet;

/**
 * The prompter list's contents and selection as its screen binds them: the loaded items, the
 * loading, empty and error states, the selection mode and the selected ids with their count.
 * The fields are read through casts, as the list's callers do.
 */
public final class ContentSelection {
    public final int kind;
    public final Object items = new ObservableArrayList();
    public final Object selectedIds = new HashSet();
    public final Object selectionMode = new ObservableBoolean();
    public final Object selectAll = new ObservableBoolean();
    public final Object selectedCount = new ObservableInt();
    public final Object hasSelection = new ObservableBoolean();
    public final Object allSelected = new ObservableBoolean();
    public final Object loading = new ObservableBoolean();
    public final Object empty = new ObservableBoolean(true);
    public final Object errorMessage = new ObservableField();
    public final Object callbackRegistered = new ObservableBoolean();

    public ContentSelection(int kind) {
        this.kind = kind;
    }

    /**
     * Recounts the selection after the ids or the items changed: the count is the number of
     * selected ids, all items are selected when there is at least one and every one is selected.
     */
    public final void refresh() {
        int count = ((HashSet) selectedIds).size();
        int total = ((ObservableArrayList) items).size();
        ((ObservableInt) selectedCount).set(count);
        ((ObservableBoolean) hasSelection).set(count > 0);
        ((ObservableBoolean) allSelected).set(total > 0 && count == total);
    }
}
