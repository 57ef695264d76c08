/*
 * Consumes values delivered to a RecordManager, with kind choosing the handling. Kind 0 publishes
 * a freshly loaded list and starts conversion for each unready record whose source file exists.
 * Kind 1 merges one record into the current list by target path, then sorts the list and publishes
 * it. Any other kind ignores its value and reloads every record.
 */
package app.audio.record;

import android.text.TextUtils;

import lut.SortComparator;

import com.dravelio.glasses.audio.recording.bean.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RecordConsumer implements app.func.Callback {
    public final int kind;
    public final RecordManager owner;

    public RecordConsumer(RecordManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object item) {
        switch (kind) {
            case 0:
                List<Record> records = (List<Record>) item;
                RecordManager r = owner;
                r.updateRecordList(records);
                // A null list is still published first; updateRecordList turns it into an empty
                // list.
                if (records != null && !records.isEmpty()) {
                    for (Record record : records) {
                        if (record != null && !record.isReady()) {
                            File file = new File(record.getSourcePath());
                            // Missing sources and directories are skipped; conversion results come
                            // back through the manager's eventHandler.
                            if (file.exists() && file.isFile()) {
                                r.repository.startConvert(file, r.eventHandler);
                            }
                        }
                    }
                }
                return;
            case 1:
                Record record = (Record) item;
                RecordManager r2 = owner;
                if (record != null) {
                    List<Record> current = (List<Record>) r2.records.getValue();
                    if (current == null) {
                        current = Collections.emptyList();
                    }

                    // The current value may be the immutable Collections.emptyList(), so the
                    // record is set or added on a copy.
                    ArrayList<Record> newList = new ArrayList<>(current);
                    boolean found = false;

                    // Only the first entry with an equal target path is replaced. For example,
                    // with [A(/x), B(/y)] and a new record for /y, B is replaced and nothing is
                    // appended.
                    for (int i = 0; i < newList.size(); i++) {
                        if (TextUtils.equals(newList.get(i).getTargetPath(), record.getTargetPath())) {
                            newList.set(i, record);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        newList.add(record);
                    }

                    if (!newList.isEmpty()) {
                        newList.sort(new SortComparator(18));
                    }

                    r2.updateRecordList(newList);
                }
                return;
            default:
                Boolean update = (Boolean) item;
                owner.loadRecords();
                return;
        }
    }
}
