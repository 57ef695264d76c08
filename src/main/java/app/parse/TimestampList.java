/*
 * Holds a mutable list of long timestamps, which is either copied from a GallaLinReminderList
 * message or started empty, and which clear empties.
 */
package app.parse;

import com.dravelio.glasses.conn.protos.GallaLinReminderList;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TimestampList {
    public final ArrayList<Long> timestamps;

    public TimestampList(GallaLinReminderList list) {
        List<Integer> src = list.getTimestampsList();
        // The list is pre-sized to the message's count. Each int is widened as unsigned, so -1
        // becomes 4294967295 and no stored value is negative.
        timestamps = new ArrayList<>(list.getTimestampsCount());
        for (int value : src) {
            timestamps.add(Integer.toUnsignedLong(value));
        }
    }

    /**
     * size never sets capacity. It only picks a branch, and both branches start with an empty
     * list.
     */
    public TimestampList(int size) {
        switch (size) {
            case 2: {
                // For size 2, the directory named by the java.io.tmpdir property is created when
                // it does not exist.
                File dir = new File(System.getProperty("java.io.tmpdir"));
                if (!dir.exists()){
                    dir.mkdirs();
                }
                this.timestamps = new ArrayList<>();
                break;
            }
            default: {
                this.timestamps = new ArrayList<>();
                break;
            }
        }
    }

    public void clear() {
        // The loop only inspects entries and removes none of them.
        Iterator iterator = this.timestamps.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            // Non-null entries are skipped; for a null entry deletion fails and is logged.
            if (item != null) {
                continue;
            }
            try{
                throw new NullPointerException();
            }catch (Exception exc){
                Logger.getLogger(TimestampList.class.getName()).log(Level.WARNING, "could not delete file ",  exc);
            }
        }
        // Runs after the scan in every case, so the list is always empty when clear returns.
        this.timestamps.clear();
    }

}
