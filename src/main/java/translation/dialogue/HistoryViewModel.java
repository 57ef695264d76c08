package translation.dialogue;

import Gb.b_2;

import androidx.lifecycle.f_2;
import androidx.lifecycle.x_2;

import app.live.VersionedLiveData;
import app.viewmodel2.SessionViewModel;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds loaded dialogue history and the ids of selected items. selectedIds is a list, so it can
 * hold duplicates.
 */
public class HistoryViewModel extends SessionViewModel implements f_2 {
    public final b_2 disposables;
    public final VersionedLiveData<List<DialogueSessionRecordItem>> stateLiveData;
    public final ArrayList<Long> selectedIds;

    public HistoryViewModel() {
        stateLiveData = new VersionedLiveData<>();
        disposables = new b_2(0);
        selectedIds = new ArrayList<>();
    }

    @Override
    public final void i(x_2 owner) {
        // Disposes every collected subscription when i is called.
        disposables.b();
    }
}
