package gallalin;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.callback.DispatchTask;
import app.tasks.TaskRunnable;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepositoryHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The memory list's view model: the saved memories, loaded from the repository when the screen starts and again
 * each time a record is saved (it stays registered in MemoryStore's listeners while it lives).
 */
public class MessageItem extends ViewModel {
    public final MemoryRepository repository = MemoryRepositoryHolder.instance;
    /** The records the list shows. */
    public final MutableLiveData<List> liveData = new MutableLiveData<>();
    public ArrayList items = new ArrayList();
    public final MemoryListenerEntry entry = new MemoryListenerEntry(this);

    public MessageItem() {
        MemoryStore.instance.listeners.add(entry);
    }

    /** Loads the saved memories; the memory screen calls it once its first page is set up. */
    public final void start() {
        MemoryRepository.executor.execute(new TaskRunnable(27, repository, new MemoryQueryCallback(this, 0)));
    }

    /** The repository's records without empty entries, in their stored order. */
    public static ArrayList convert(List list) {
        ArrayList records = new ArrayList();
        if (list != null) {
            for (Object record : list) {
                if (record instanceof MemoryRecord) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Deletes the records with these ids: the list shows the rest at once, and the rest replaces
     * the stored records on the repository's thread (DispatchTask kind 10).
     */
    public final void deleteRecords(ArrayList ids) {
        ArrayList remaining = new ArrayList();
        for (Object record : items) {
            if (!ids.contains(((MemoryRecord) record).getId())) {
                remaining.add(record);
            }
        }
        setItems(remaining);
        liveData.setValue(new ArrayList(remaining));
        MemoryRepository.executor.execute(new DispatchTask(repository, new ArrayList(remaining), null, 10));
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        MemoryStore.instance.listeners.remove(entry);
    }
}
