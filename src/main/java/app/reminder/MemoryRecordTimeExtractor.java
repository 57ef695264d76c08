/*
 * Maps a MemoryRecord to its reminder time as a long key. Any other object throws
 * ClassCastException.
 */
package app.reminder;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import java.util.function.ToLongFunction;

public final class MemoryRecordTimeExtractor implements ToLongFunction {

    @Override
    public final long applyAsLong(Object obj) {
        return ((MemoryRecord) obj).getReminderTime();
    }
}
