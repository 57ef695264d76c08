package app.consumers;

import com.dravelio.glasses.audio.translation.simultaneous.data.bean.SimultaneousHistorySession;

import java.util.function.Consumer;

/**
 * Marks each interpretation history session it is given: kind 2 selects it, kind 3 unselects it
 * (the history screen's select-all button).
 */
public final class ConsumerUtils implements Consumer<Object> {
    public final int kind;

    public ConsumerUtils(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object session) {
        ((SimultaneousHistorySession) session).setSelected(kind == 2);
    }
}
