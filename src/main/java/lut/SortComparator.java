package lut;

import J0.m_2;
import J0.q_2;

import J5.F_2;
import J5.r0_2;

import Z4.C_2;
import Z4.E_2;
import Z4.u0_2;

import app.lorromex.MatchCandidate;
import app.lorromex.ZalvalixStyle;

import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.device.live.data.bean.WifiItem;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.media.MediaViewModel;

import files.FileNaming;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import t0.p_2;

/**
 * The type value picks which ordering compare applies. Each case casts both arguments to its own
 * element type, so mixing types throws ClassCastException.
 */
public final class SortComparator
implements Comparator {
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Case labels match regardless of their order. Only type values not listed below reach
        // default.
        switch (this.type) {
            default: {
                u1.c_2 entry = (u1.c_2) first;
                u1.c_2 entry2 = (u1.c_2) second;
                // Ascending by b.
                return Long.compare(entry.b, entry2.b);
            }
            case 27: {
                u1.d_2 entry = (u1.d_2) first;
                u1.d_2 entry2 = (u1.d_2) second;
                return Integer.compare(entry.a.b, entry2.a.b);
            }
            case 26: {
                m1.d_2 entry = (m1.d_2) first;
                m1.d_2 entry2 = (m1.d_2) second;
                // Arguments are swapped, so this sorts descending by b.
                return Integer.compare(entry2.b, entry.b);
            }
            case 25: {
                String text = (String) first;
                String text2 = (String) second;
                return text.compareToIgnoreCase(text2);
            }
            case 24: {
                File file = (File) first;
                File file2 = (File) second;
                // Oldest first. lastModified returns 0 for a missing file, so missing files sort
                // to the front.
                return Long.compare(file.lastModified(), file2.lastModified());
            }
            case 23: {
                MediaItem mediaItem = (MediaItem) first;
                MediaItem mediaItem2 = (MediaItem) second;
                AtomicInteger counter = MediaViewModel.COUNTER;
                // Newest first. Types 21, 22 and 23 give the same ordering.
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
                ZalvalixStyle zalvalixStyle = (ZalvalixStyle) first;
                ZalvalixStyle zalvalixStyle2 = (ZalvalixStyle) second;
                // Example: scrollSpeed 1.0 and marginLeft 1.0 give 0.7 + (1 - 0.5) * 0.3 = 0.85. A
                // marginLeft of 2 or more adds nothing.
                float score = zalvalixStyle.scrollSpeed * 0.7f + (1.0f - Math.min(1.0f, zalvalixStyle.marginLeft / 2.0f)) * 0.3f;
                float score2 = zalvalixStyle2.scrollSpeed * 0.7f + (1.0f - Math.min(1.0f, zalvalixStyle2.marginLeft / 2.0f)) * 0.3f;
                // Higher score first.
                return Float.compare(score2, score);
            }
            case 19: {
                MatchCandidate matchCandidate = (MatchCandidate) first;
                MatchCandidate matchCandidate2 = (MatchCandidate) second;
                return Float.compare(matchCandidate2.score, matchCandidate.score);
            }
            case 18: {
                Record record = (Record) first;
                Record record2 = (Record) second;
                return Long.compare(record2.getLastModifiedMills(), record.getLastModifiedMills());
            }
            case 17: {
                WifiItem wifiItem = (WifiItem) first;
                WifiItem wifiItem2 = (WifiItem) second;
                // Strongest signal first. Ties fall back to the SSID ignoring case, with a null
                // SSID treated as "".
                int result = Integer.compare(wifiItem2.rssi, wifiItem.rssi);
                if (result == 0) {
                    Object ssid = wifiItem.ssid.mValue;
                    String name = ssid != null ? (String) ssid : "";
                    Object ssid2 = wifiItem2.ssid.mValue;
                    result = name.compareToIgnoreCase(ssid2 != null ? (String) ssid2 : "");
                }
                return result;
            }
            case 16: {
                File file = (File) first;
                File file2 = (File) second;
                String name = file.getName();
                int length = FileNaming.prefixLength;
                // Every name must be at least prefixLength characters long, or substring throws.
                // Files with equal prefixes compare as equal.
                String prefix = name.substring(0, length);
                String name2 = file2.getName();
                String prefix2 = name2.substring(0, length);
                return prefix.compareTo(prefix2);
            }
            case 15: {
                File file = (File) first;
                File file2 = (File) second;
                String name2 = file2.getName();
                String name = file.getName();
                // Reverse lexicographic by file name.
                return name2.compareTo(name);
            }
            case 14: {
                byte[] bytes = (byte[]) first;
                byte[] bytes2 = (byte[]) second;
                // Shorter arrays come first regardless of content.
                if (bytes.length != bytes2.length) {
                    return bytes.length - bytes2.length;
                }
                int index = 0;
                while (index < bytes.length) {
                    if (bytes[index] != bytes2[index]) {
                        // Bytes compare signed, so 0x80 (-128) sorts before 0x00.
                        return bytes[index] - bytes2[index];
                    }
                    ++index;
                }
                return 0;
            }
            case 13: {
                K0.m_2 sample = (K0.m_2) first;
                K0.m_2 sample2 = (K0.m_2) second;
                return Float.compare(sample.c, sample2.c);
            }
            case 12: {
                K0.m_2 sample = (K0.m_2) first;
                K0.m_2 sample2 = (K0.m_2) second;
                // Ascending by a.
                return sample.a - sample2.a;
            }
            case 11: {
                MemoryRecord memoryRecord = (MemoryRecord) first;
                MemoryRecord memoryRecord2 = (MemoryRecord) second;
                return Long.compare(memoryRecord2.getTimestamp(), memoryRecord.getTimestamp());
            }
            case 10: {
                J0.p_2 info = (J0.p_2) first;
                J0.p_2 info2 = (J0.p_2) second;
                // k and then j are compared with one ordering, chosen by whether both e and h are
                // set.
                u0_2 ordering = info.e && info.h ? q_2.k : q_2.k.a();
                return E_2.a.c(info.k, info2.k, ordering).c(info.j, info2.j, ordering).f();
            }
            case 9: {
                J0.p_2 info = (J0.p_2) first;
                J0.p_2 info2 = (J0.p_2) second;
                return J0.p_2.h(info, info2);
            }
            case 8: {
                List list = (List) first;
                List list2 = (List) second;
                // Lists must be non-empty. Only each list's first entry is compared.
                m_2 entry = (m_2) list.get(0);
                m_2 entry2 = (m_2) list2.get(0);
                return entry.h(entry2);
            }
            case 7: {
                List list = (List) first;
                List list2 = (List) second;
                // Collections.max throws NoSuchElementException on an empty list, and its elements
                // must be mutually comparable.
                J0.f_2 entry = (J0.f_2) Collections.max(list);
                J0.f_2 entry2 = (J0.f_2) Collections.max(list2);
                return entry.h(entry2);
            }
            case 6: {
                List list = (List) first;
                List list2 = (List) second;
                J0.p_2 best = (J0.p_2) Collections.max(list, new SortComparator(9));
                J0.p_2 best2 = (J0.p_2) Collections.max(list2, new SortComparator(9));
                // First compares each list's best entry under type 9, then the list sizes
                // ascending, then each list's best entry under type 10.
                return C_2.g(J0.p_2.h(best, best2)).a(list.size(), list2.size()).c((J0.p_2) Collections.max(list, new SortComparator(10)), (J0.p_2) Collections.max(list2, new SortComparator(10)), new SortComparator(10)).f();
            }
            case 5: {
                List list = (List) first;
                List list2 = (List) second;
                J0.g entry = (J0.g) list.get(0);
                J0.g entry2 = (J0.g) list2.get(0);
                return Integer.compare(entry.f, entry2.f);
            }
            case 4: {
                Integer value = (Integer) first;
                Integer value2 = (Integer) second;
                // -1 sorts before every other value
                if (value.intValue() == -1) {
                    // Example: [3, -1, 1] sorts to [-1, 1, 3].
                    return value2.intValue() == -1 ? 0 : -1;
                }
                if (value2.intValue() == -1) {
                    return 1;
                }
                return value.intValue() - value2.intValue();
            }
            case 3: {
                p_2 format = (p_2) first;
                p_2 format2 = (p_2) second;
                // Descending by j.
                return format2.j - format.j;
            }
            case 2: {
                r0_2 entry = (r0_2) first;
                r0_2 entry2 = (r0_2) second;
                return ((F_2) entry).a.compareTo(((F_2) entry2).a);
            }
            case 1: {
                File file = (File) first;
                File file2 = (File) second;
                long modified = file.lastModified();
                long modified2 = file2.lastModified();
                // Newest first.
                return Long.compare(modified2, modified);
            }
            case 0: 
                break;
        }
        // Type 0 arrives here and compares int arrays by their first element only.
        int[] values = (int[]) first;
        int[] values2 = (int[]) second;
        return Integer.compare(values[0], values2[0]);
    }
}
