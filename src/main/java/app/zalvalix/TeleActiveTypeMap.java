/*
 * Builds a table, filled once at class load, that maps each TeleActiveType ordinal to a case
 * number: Start 1, Resume 2, Pause 3, End 4.
 */
package app.zalvalix;

import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

/**
 * Maps {@link TelePlayStateInfo.TeleActiveType} ordinals to switch case indices.
 */
public abstract class TeleActiveTypeMap {
    /**
     * Sized to the enum's run-time value count, so any constant not assigned below keeps slot
     * value 0.
     */
    public static final int[] $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType = new int[TelePlayStateInfo.TeleActiveType.values().length];

    static {
        // Each store has its own try, so a constant missing at run time leaves only its slot at 0.
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Start.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Resume.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Pause.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.End.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
