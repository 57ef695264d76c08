/*
 * Builds three int tables indexed by enum ordinal or position: PrompterSession.State values map to
 * 1 through 7, TeleActiveType values to 1 through 4, and a seven-slot table maps positions 0 to 6
 * onto 1 to 7. Each entry is written inside its own try, so a constant missing at run time throws
 * NoSuchFieldError, which is caught; that slot stays 0 and the other entries are still filled. All
 * three arrays are filled once, in the static initializer, when the class is first used.
 */
package app.prompter.ui;

import enums.ActionKind;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

public abstract class PrompterSwitchMaps {
    /**
     * Sized from State.values(), so there is one slot per constant; CONNECTING through IDLE get 1
     * to 7 in that order, and any constant without an entry reads as 0.
     */
    public static final int[] $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State = new int[PrompterSession.State.values().length];
    /**
     * Assigned in the static block, where Start, Resume, Pause and End get 1 to 4.
     */
    public static final int[] $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType;
    public static final int[] stateOrdinalMap;

    static {
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.CONNECTING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.LISTENING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.PAUSED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.STOPPED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.IDLE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        // Created here, after the state table is filled, with one slot per TeleActiveType
        // constant.
        $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType = new int[TelePlayStateInfo.TeleActiveType.values().length];
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Start.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Resume.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.Pause.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$dravelio$glasses$conn$protos$TelePlayStateInfo$TeleActiveType[TelePlayStateInfo.TeleActiveType.End.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // Positions 0 to 6 map directly to 1 to 7. The length comes from ActionKind.values(7).
        stateOrdinalMap = new int[ActionKind.values(7).length];
        // These writes use fixed positions rather than ordinals, so they need the array to have at
        // least seven slots.
        try {
            stateOrdinalMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateOrdinalMap[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateOrdinalMap[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateOrdinalMap[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateOrdinalMap[4] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateOrdinalMap[5] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateOrdinalMap[6] = 7;
        } catch (NoSuchFieldError ignored) {}
    }
}
