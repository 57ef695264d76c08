/*
 * Orders log records oldest first by how far each 32-bit sequence lies behind a base, normally the
 * newest sequence. Distances are taken modulo 2^32, so numbers that wrapped past zero still sort
 * after older ones.
 */
package app.glasses.log;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;

import java.util.Comparator;

public final class RecordSequenceComparator implements Comparator<CRPDeviceLogResult.Record> {
    public final long baseSequence;

    public RecordSequenceComparator(long baseSequence) {
        this.baseSequence = baseSequence;
    }

    @Override
    public int compare(CRPDeviceLogResult.Record first, CRPDeviceLogResult.Record second) {
        long firstSequence = normalize(first.getSequence());
        long secondSequence = normalize(second.getSequence());
        // Reversed arguments put the larger distance, meaning the older record, first.
        return Long.compare(secondSequence, firstSequence);
    }

    private long normalize(long sequence) {
        return (this.baseSequence - sequence) & 4294967295L;
    }
}
