/*
 * Pushes an observed Boolean value into the start interpretation screen's binding, with the kind
 * given to the constructor choosing the target. Kind 0 sets the locked state, and any other kind
 * logs the in-call value and sets the selected state.
 */
package app.interpretation;

import androidx.lifecycle.Observer;

import app.log.AppLog;

import com.dravelio.glasses.audio.translation.simultaneous.activity.StartInterpretationActivity;

public final class StartStateObserver implements Observer {
    public final int kind;
    public final StartInterpretationActivity activity;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        StartInterpretationActivity startInterpretationActivity = this.activity;
        int kind = this.kind;
        Boolean bool = (Boolean) obj;
        switch (kind) {
            case 0: {
                int mode = StartInterpretationActivity.DEFAULT_MODE;
                // The Boolean is passed on as it is, so a null value reaches setLocked unchanged.
                startInterpretationActivity.binding.setLocked(bool);
                return;
            }
            default: {
                int mode = StartInterpretationActivity.DEFAULT_MODE;
                startInterpretationActivity.getClass();
                AppLog.logMessage("StartInterpretationActivity inCall: " + bool);
                // Boolean.TRUE.equals treats null the same as false, so either one clears the
                // selected state.
                startInterpretationActivity.binding.setSelected(Boolean.TRUE.equals(bool));
                return;
            }
        }
    }

    public StartStateObserver(StartInterpretationActivity startInterpretationActivity, int kind) {
        this.kind = kind;
        this.activity = startInterpretationActivity;
    }
}
