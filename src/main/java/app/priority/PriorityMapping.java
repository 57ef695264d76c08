/*
 * Converts each Priority to a fixed integer code and back through two tables filled once at class
 * load; toValue reads the HashMap, fromValue reads the SparseArray built from it, and both throw
 * on unmapped input.
 */
package app.priority;

import app.transport.Priority;

import android.util.SparseArray;

import com.google.protobuf.MiscHelpers;

import java.util.HashMap;
import java.util.Set;

public abstract class PriorityMapping {
    public static final SparseArray priorityByValue;
    public static final HashMap valueByPriority;

    static {
        HashMap hashMap = new HashMap();
        valueByPriority = hashMap;
        priorityByValue = new SparseArray();
        hashMap.put(Priority.DEFAULT, 0);
        hashMap.put(Priority.VERY_LOW, 1);
        hashMap.put(Priority.HIGHEST, 2);
        // The reverse table is built from the forward one, so the two stay inverse.
        for (Priority priority : (Set<Priority>) hashMap.keySet()) {
            priorityByValue.append(((Integer) hashMap.get(priority)).intValue(), priority);
        }
    }

    public static int toValue(Priority priority) {
        Integer num = (Integer) valueByPriority.get(priority);
        if (num != null) {
            return num.intValue();
        }
        // Any Priority not put above, and null, ends here.
        throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }

    public static Priority fromValue(int value) {
        Priority priority = (Priority) priorityByValue.get(value);
        if (priority == null) {
            // For example, fromValue(3) throws, since the codes run only from 0 to 2.
            throw new IllegalArgumentException(MiscHelpers.appendInt(value, "Unknown Priority for value "));
        }
        return priority;
    }
}
