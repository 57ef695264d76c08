package flow;

import app.binding2.AiSessionController;
import app.command.Condition;

/** Lets the AI flow-end status go out only while the session it was made for is still current. */
public final class FlowEndCallback implements Condition {
    public AiSessionController owner;
    public int generation;
    public long sequence;

    @Override
    public boolean isSatisfied() {
        return owner.isCurrentSession(generation, sequence);
    }
}
