/*
 * Pairs a memory record, possibly null, with the reason it was skipped in a batch report.
 */
package app.reminder;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

public final class SpeechResult {

    public final MemoryRecord record;
    public final String reason;

    public SpeechResult(MemoryRecord memoryRecord, String reason) {
        this.record = memoryRecord;
        this.reason = reason;
    }
}
