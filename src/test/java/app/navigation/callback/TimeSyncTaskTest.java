package app.navigation.callback;

import static org.junit.Assert.assertEquals;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which reminder times the glasses get: those ahead, earliest first, at most as many as they take. */
@RunWith(RobolectricTestRunner.class)
public class TimeSyncTaskTest {
    @Test
    public void theEarliestThirtyAheadInOrder() {
        long now = 1_700_000_000_000L;
        List<MemoryRecord> records = new ArrayList<>();
        for (int i = 35; i >= 1; i--) {
            MemoryRecord record = new MemoryRecord();
            record.setHasReminder(true);
            record.setReminderTime(now + i * 61_000L);
            records.add(record);
        }
        records.add(null);
        ArrayList<Long> seconds = TimeSyncTask.reminderSeconds(records, false, now);
        assertEquals(TimeSyncTask.MAX_REMINDERS, seconds.size());
        // To the second for glasses that take seconds, earliest first.
        assertEquals(Long.valueOf(now / 1000 + 61), seconds.get(0));
        assertEquals(Long.valueOf(now / 1000 + 30 * 61), seconds.get(29));
    }
}
