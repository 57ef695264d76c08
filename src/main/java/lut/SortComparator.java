/*
 * Orders objects by an integer type chosen at construction, so one raw Comparator class serves
 * many sort keys. compare switches on that type, casts both arguments to the class that case
 * expects, and compares one key or a computed score. Passing any other class throws
 * ClassCastException. Most cases order newest or highest first by putting the second argument
 * first in the comparison, and unlisted types compare int arrays by their first element.
 */
package lut;




import app.lorromex.MatchCandidate;
import app.lorromex.SentenceHit;

import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.device.live.data.bean.WifiItem;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.media.MediaViewModel;


import java.io.File;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;


public final class SortComparator
implements Comparator {
    /**
     * Selects the ordering; it is final, so each instance keeps one ordering for every call.
     */
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Case labels match regardless of their order. Type values not listed below compare as
        // type 0.
        switch (this.type) {
            // Alphabetical ascending, ignoring case.
            case 25: {
                String text = (String) first;
                String text2 = (String) second;
                return text.compareToIgnoreCase(text2);
            }
            case 24: {
                File file = (File) first;
                File file2 = (File) second;
                // Oldest file first, the reverse of case 1.
                return Long.compare(file.lastModified(), file2.lastModified());
            }
            case 23: {
                MediaItem mediaItem = (MediaItem) first;
                MediaItem mediaItem2 = (MediaItem) second;
                AtomicInteger counter = MediaViewModel.COUNTER;
                // Newest item first, because the second item's time is compared against the
                // first's.
                return Long.compare(mediaItem2.getCreateMills(), mediaItem.getCreateMills());
            }
            case 22: {
                MediaItem mediaItem = (MediaItem) first;
                MediaItem mediaItem2 = (MediaItem) second;
                return Long.compare(mediaItem2.getCreateMills(), mediaItem.getCreateMills());
            }
            case 21: {
                MediaItem mediaItem = (MediaItem) first;
                MediaItem mediaItem2 = (MediaItem) second;
                return Long.compare(mediaItem2.getCreateMills(), mediaItem.getCreateMills());
            }
            case 20: {
                SentenceHit zalvalixStyle = (SentenceHit) first;
                SentenceHit zalvalixStyle2 = (SentenceHit) second;
                // Example: confidence 1.0 and 1 sentence skipped give 0.7 + (1 - 0.5) * 0.3 = 0.85.
                // 2 or more skipped add nothing.
                float score = zalvalixStyle.confidence * 0.7f + (1.0f - Math.min(1.0f, zalvalixStyle.skipped / 2.0f)) * 0.3f;
                float score2 = zalvalixStyle2.confidence * 0.7f + (1.0f - Math.min(1.0f, zalvalixStyle2.skipped / 2.0f)) * 0.3f;
                // The higher combined score sorts first.
                return Float.compare(score2, score);
            }
            case 19: {
                MatchCandidate matchCandidate = (MatchCandidate) first;
                MatchCandidate matchCandidate2 = (MatchCandidate) second;
                // Higher confidence sorts first.
                return Float.compare(matchCandidate2.confidence, matchCandidate.confidence);
            }
            case 18: {
                Record record = (Record) first;
                Record record2 = (Record) second;
                // Most recently modified record first.
                return Long.compare(record2.getLastModifiedMills(), record.getLastModifiedMills());
            }
            case 17: {
                WifiItem wifiItem = (WifiItem) first;
                WifiItem wifiItem2 = (WifiItem) second;
                // Stronger signal, the higher rssi, sorts first.
                int result = Integer.compare(wifiItem2.rssi, wifiItem.rssi);
                if (result == 0) {
                    // Only equal rssi reaches the name check; a null value counts as an empty
                    // name, so it sorts before any non-empty one.
                    Object ssid = wifiItem.ssid.mValue;
                    String name = ssid != null ? (String) ssid : "";
                    Object ssid2 = wifiItem2.ssid.mValue;
                    result = name.compareToIgnoreCase(ssid2 != null ? (String) ssid2 : "");
                }
                return result;
            }
            case 14: {
                byte[] bytes = (byte[]) first;
                byte[] bytes2 = (byte[]) second;
                // Length decides before content: any 2-byte array sorts before any 3-byte array.
                if (bytes.length != bytes2.length) {
                    return bytes.length - bytes2.length;
                }
                int index = 0;
                while (index < bytes.length) {
                    if (bytes[index] != bytes2[index]) {
                        // Java bytes are signed, so a byte of -1 sorts before a byte of 1. The
                        // first differing position decides.
                        return bytes[index] - bytes2[index];
                    }
                    ++index;
                }
                return 0;
            }
            case 11: {
                MemoryRecord memoryRecord = (MemoryRecord) first;
                MemoryRecord memoryRecord2 = (MemoryRecord) second;
                // Newest timestamp first.
                return Long.compare(memoryRecord2.getTimestamp(), memoryRecord.getTimestamp());
            }
            case 4: {
                Integer value = (Integer) first;
                Integer value2 = (Integer) second;
                // -1 sorts before every other value
                if (value.intValue() == -1) {
                    return value2.intValue() == -1 ? 0 : -1;
                }
                if (value2.intValue() == -1) {
                    return 1;
                }
                // All other values sort ascending by their difference.
                return value.intValue() - value2.intValue();
            }
            case 1: {
                File file = (File) first;
                File file2 = (File) second;
                long modified = file.lastModified();
                long modified2 = file2.lastModified();
                // Newest file first.
                return Long.compare(modified2, modified);
            }
            case 0: 
                break;
        }
        // Each array needs at least one element, or indexing throws. Only element 0 is compared,
        // so arrays that share it compare as equal.
        int[] values = (int[]) first;
        int[] values2 = (int[]) second;
        return Integer.compare(values[0], values2[0]);
    }
}
