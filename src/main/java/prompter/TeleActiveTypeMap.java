/*
 * Fills two lookup tables in a static block, so a switch can branch on a fixed case number instead
 * of an enum position. Each table maps a position to a number starting at 1.
 */
package prompter;

import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

import util.IntEnums;

public abstract class TeleActiveTypeMap {
    /**
     * Sized by IntEnums.values(5); slots 0 to 4 receive 1 to 5, so fewer than five entries would
     * end the static block with an out-of-bounds error.
     */
    public static final int[] indexMap = new int[IntEnums.values(5).length];
    public static final int[] $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType;

    static {
        try {
            indexMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            indexMap[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        // Indexed by constant ordinal: Start, Pause, Resume and End map to 1 through 4. Any other
        // constant keeps 0, which matches no case.
        $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType = new int[TelePlayStateInfo.TeleActiveType.values().length];
        try {
            // Each entry has its own try, so a missing constant skips only its slot and leaves it
            // at 0.
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Start.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Pause.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Resume.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.End.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
