/*
 * One Predicate for three selection filters, picked by the constructor's int: 0 keeps prompter
 * contents whose id is in a ContentSelection's selectedIds, 1 keeps dialogue records whose data id
 * is in a HistoryViewModel's selectedIds, and any other value tests translation records against a
 * TranslationHistoryViewModel's history. The stored object and the tested records must be the
 * types that mode casts to, or test throws ClassCastException.
 */
package prompter;

import app.transport2.ContentSelection;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;
import java.util.HashSet;
import java.util.function.Predicate;
import translation.dialogue.HistoryViewModel;
import translation2.TranslationHistoryViewModel;

public final class RecordFilter implements Predicate {
    public final int previousState;
    public final Object switchValue;

    public RecordFilter(Object obj, int i10) {
        this.previousState = i10;
        this.switchValue = obj;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object record) {
        switch (this.previousState) {
            case 0:
                return ((HashSet) ((ContentSelection) this.switchValue).selectedIds).contains(((PrompterContent) record).id);
            case 1:
                return ((HistoryViewModel) this.switchValue).selectedIds.contains(((DialogueSessionRecordItem) record).getData().getId());
            default:
                return ((TranslationHistoryViewModel) this.switchValue).history.contains(((TranslationSessionRecordItem) record).getData().getId());
        }
    }
}
