/*
 * Gives each ASRResultType ordinal a 1-based case number (COMMAND 1 through ANSWER_STREAM_END 6).
 * Any constant not listed keeps 0.
 */
package app.task;

import com.dravelio.glasses.ai.asr.bean.ASRResultType;

/**
 * Maps ASRResultType constants to switch case indices.
 */
public abstract class AsrResultTypeMap {
    /**
     * Sized from values() so every ordinal is a valid index. Each store is guarded so that a
     * constant absent from the runtime enum leaves its slot at 0 instead of failing class
     * initialization.
     */
    public static final int[] $SwitchMap$com$dravelio$glasses$ai$asr$bean$ASRResultType = new int[ASRResultType.values().length];

    static {
        try {
            $SwitchMap$com$dravelio$glasses$ai$asr$bean$ASRResultType[ASRResultType.COMMAND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$ai$asr$bean$ASRResultType[ASRResultType.ANSWER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$ai$asr$bean$ASRResultType[ASRResultType.ANSWER_STREAM_START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$ai$asr$bean$ASRResultType[ASRResultType.ANSWER_STREAM_CHUNK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$ai$asr$bean$ASRResultType[ASRResultType.ANSWER_STREAM_INTERRUPT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dravelio$glasses$ai$asr$bean$ASRResultType[ASRResultType.ANSWER_STREAM_END.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
