package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.ble.GlassesLink;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The memory reminders still ahead go to the glasses (after a time sync), each at its minute. */
@RunWith(RobolectricTestRunner.class)
public class TimestampSyncManagerTest {
    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    private static MemoryRecord record(String id, boolean reminder, long reminderTime) {
        MemoryRecord record = new MemoryRecord();
        record.setId(id);
        record.setContent("note " + id);
        record.setHasReminder(reminder);
        record.setReminderTime(reminderTime);
        return record;
    }

    /** The packet with this opcode the glasses got, waiting for the app's workers. */
    private static byte[] await(GlassesLink glasses, int opcode) throws Exception {
        for (int i = 0; i < 100; i++) {
            MemoryRepository.executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
            glasses.settle();
            byte[] packet = glasses.sent(opcode);
            if (packet != null) {
                return packet;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void remindersAheadAreSentToTheGlassesAtTheirMinute() throws Exception {
        long now = System.currentTimeMillis();
        long inAnHour = (now / 60000L + 60) * 60000L + 25000L;
        List<MemoryRecord> records = new ArrayList<>();
        records.add(record("a", true, inAnHour));
        records.add(record("b", true, now - 3600000L));
        records.add(record("c", false, now + 7200000L));
        records.add(record("d", true, inAnHour + 10000L));
        MemoryRepository.save(records);

        GlassesLink glasses = GlassesLink.connectReady();
        ((TimestampSyncManager) ManagerHolder.instance.pending).requestSync("test");
        // First the glasses' clock is set.
        assertNotNull(await(glasses, 43));
        glasses.notify(43, 0, "");
        byte[] reminders = await(glasses, 1003);
        assertNotNull(reminders);
        JSONObject payload = new JSONObject(GlassesLink.payload(reminders));
        // The past reminder and the note without one are left out; two reminders in one minute go once.
        JSONArray seconds = payload.getJSONArray("timestamps");
        assertEquals(1, seconds.length());
        assertEquals(inAnHour / 60000L * 60L, seconds.getLong(0));
        glasses.notify(1003, 0, "");
    }
}
