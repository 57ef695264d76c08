/*
 * A keyframe-free ValueAnimation that always yields the same value. The value is passed to the
 * trigger as both endpoints, along with the current progress. The context or progress passed to
 * evaluateAt is ignored.
 */
package animation;

import app.parcel2.TriggerTask;
import frames.AnimationContext;

import java.util.Collections;

public final class ConstantAnimation extends ValueAnimation {
    public final Object value;

    public ConstantAnimation(TriggerTask trigger, Object value) {
        super(Collections.emptyList());
        this.setTrigger(trigger);
        this.value = value;
    }

    @Override
    public final float getScale() {
        return 1.0f;
    }

    @Override
    public final Object evaluate() {
        TriggerTask trigger = this.trigger;
        float p = this.progress;
        // The stored progress fills all three float slots, while the two leading floats stay at 0.
        return trigger.fillAndBuild(0.0f, 0.0f, this.value, this.value, p, p, p);
    }

    @Override
    public final Object evaluateAt(AnimationContext context, float progress) {
        return this.evaluate();
    }

    @Override
    public final void reset() {
        // The base reset runs only while a trigger is set.
        if (this.trigger != null) {
            super.reset();
        }
    }

    @Override
    public final void setProgress(float progress) {
        // This only stores the progress; nothing is built until evaluate runs.
        this.progress = progress;
    }
}
