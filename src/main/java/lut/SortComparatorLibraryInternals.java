/*
 * Picks one of several orderings by the kind number fixed at construction and applies it to each
 * pair the caller passes. Each case casts both arguments to its own element type, so a comparator
 * must only be used on collections of that type; a wrong type throws ClassCastException. Some
 * cases order single objects by one field, others order lists by a chosen representative element.
 * Kinds without a case use the default branch.
 */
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
 * Library comparators that R8 merged into {@link SortComparator}: media3's track-selection and format
 * orderings, Firebase Crashlytics' session-file orderings and other library entry orderings (served by
 * those libraries); nothing in the app creates these types, so this file stays out of the build
 * (build/excluded.txt).
 */
public final class SortComparatorLibraryInternals implements Comparator {
    /**
     * Read on every compare; kinds 1, 4, 11, 14 and 17 to 25 have no case and use the default
     * ordering.
     */
    public final int type;

    public SortComparatorLibraryInternals(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.type) {
            default: {
                u1.c_2 entry = (u1.c_2) first;
                u1.c_2 entry2 = (u1.c_2) second;
                // Ascending by the long field b.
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
                // The arguments are swapped, so larger b sorts first.
                return Integer.compare(entry2.b, entry.b);
            }
            case 16: {
                File file = (File) first;
                File file2 = (File) second;
                String name = file.getName();
                // Both names are cut to the same shared length, so with a length of 4, "abcdX" and
                // "abcdY" compare equal; a name shorter than that length throws
                // StringIndexOutOfBoundsException.
                int length = FileNaming.prefixLength;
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
                // Reversed name order, so "b.log" sorts before "a.log".
                return name2.compareTo(name);
            }
            case 13: {
                K0.m_2 sample = (K0.m_2) first;
                K0.m_2 sample2 = (K0.m_2) second;
                return Float.compare(sample.c, sample2.c);
            }
            case 12: {
                K0.m_2 sample = (K0.m_2) first;
                K0.m_2 sample2 = (K0.m_2) second;
                // Ascending by a, returning the raw difference rather than -1, 0 or 1.
                return sample.a - sample2.a;
            }
            case 10: {
                J0.p_2 info = (J0.p_2) first;
                J0.p_2 info2 = (J0.p_2) second;
                // Only the first argument's e and h flags decide which ordering is used for both
                // comparisons.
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
                m_2 entry = (m_2) list.get(0);
                m_2 entry2 = (m_2) list2.get(0);
                // Each list is ranked by its element at index 0, so an empty list throws
                // IndexOutOfBoundsException.
                return entry.h(entry2);
            }
            case 7: {
                List list = (List) first;
                List list2 = (List) second;
                // Collections.max uses the elements' natural ordering and throws
                // NoSuchElementException on an empty list.
                J0.f_2 entry = (J0.f_2) Collections.max(list);
                J0.f_2 entry2 = (J0.f_2) Collections.max(list2);
                return entry.h(entry2);
            }
            case 6: {
                List list = (List) first;
                List list2 = (List) second;
                J0.p_2 best = (J0.p_2) Collections.max(list, new SortComparator(9));
                J0.p_2 best2 = (J0.p_2) Collections.max(list2, new SortComparator(9));
                // Lists are ranked by their best element under SortComparator kind 9; ties are
                // broken by list size, then by each list's best element under kind 10.
                return C_2.g(J0.p_2.h(best, best2)).a(list.size(), list2.size()).c((J0.p_2) Collections.max(list, new SortComparator(10)), (J0.p_2) Collections.max(list2, new SortComparator(10)), new SortComparator(10)).f();
            }
            case 5: {
                List list = (List) first;
                List list2 = (List) second;
                J0.g entry = (J0.g) list.get(0);
                J0.g entry2 = (J0.g) list2.get(0);
                // Ascending by the first element's f field.
                return Integer.compare(entry.f, entry2.f);
            }
            case 3: {
                p_2 format = (p_2) first;
                p_2 format2 = (p_2) second;
                // Descending by j: a larger j gives a negative result and sorts first.
                return format2.j - format.j;
            }
            case 2: {
                r0_2 entry = (r0_2) first;
                r0_2 entry2 = (r0_2) second;
                return ((F_2) entry).a.compareTo(((F_2) entry2).a);
            }
        }
        return 0;
    }
}
