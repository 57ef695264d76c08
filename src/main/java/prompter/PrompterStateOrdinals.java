/*
 * Maps each PrompterSession.State ordinal to a fixed case number, IDLE 1 through ERROR 7 in the
 * order written here, so a switch over this table does not depend on the enum's declaration order.
 * Slots for constants that are not set here stay 0.
 */
package prompter;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

public abstract class PrompterStateOrdinals {
    /**
     * Sized from values() at class load and indexed by ordinal().
     */
    public static final int[] $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State = new int[PrompterSession.State.values().length];

    static {
        // Each store has its own try, so a constant missing at run time (NoSuchFieldError) leaves
        // only its slot at 0 and the rest are still filled.
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.STOPPED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.CONNECTING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.CONNECTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.LISTENING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.PAUSED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$audio$zalvalix$data$bean$PrompterSession$State[PrompterSession.State.ERROR.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
