package app.lorromex;

import java.util.Collections;
import java.util.List;

/**
 * What a teleprompter sync does next (action 1 NO_OP, 2 CLEAR_DEVICE_FILES, 3 DELETE_ORPHANS,
 * 4 MODIFY_TITLE, 5 SKIP_UPLOAD_AND_START, 6 UPLOAD_FOR_START, 7 RECONCILE): the create stamps to
 * delete on the glasses, the texts whose title changed, the text to start with, and whether the
 * delete and clear marks are reset.
 */
public final class ChangeResult {
    public final int action;
    public final List<Integer> deleteCreates;
    public final List<ChangeItem> modifyTitles;
    public final List<ChangeItem> startItems;
    public final boolean resetMarks;
    public final boolean clearMarks;

    public ChangeResult(int action, List<Integer> deleteCreates, List<ChangeItem> modifyTitles,
                        List<ChangeItem> startItems, boolean resetMarks, boolean clearMarks) {
        this.action = action;
        this.deleteCreates = deleteCreates;
        this.modifyTitles = modifyTitles;
        this.startItems = startItems;
        this.resetMarks = resetMarks;
        this.clearMarks = clearMarks;
    }

    public static ChangeResult none() {
        return new ChangeResult(1, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false, false);
    }
}
