/*
 * Redraws parts of the prompter screen when an observed property changes, with the action code
 * choosing which parts: the full control set, the floating view alone, the highlighted text's
 * reading position, or the time label.
 */
package app.prompter.ui;


import androidx.databinding.Observable;

import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterActivity;

public final class PrompterProgressListener extends Observable.OnPropertyChangedCallback {
    public final int action;
    public final PrompterActivity activity;

    public PrompterProgressListener(PrompterActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override // app.binding3.ItemCallback
    public final void onPropertyChanged(Observable observed, int propertyId) {
        PrompterActivity activity = this.activity;
        switch (action) {
            case 0: {
                int loadFlag = PrompterActivity.LOAD_FLAG;
                activity.updateFloating();
                activity.updateStatusBar();
                activity.updateTimeLabels();
                activity.updateControls();
                return;
            }
            case 1: {
                int loadFlag = PrompterActivity.LOAD_FLAG;
                activity.updateFloating();
                return;
            }
            case 3: {
                activity.binding.highlightText.setReadingPosition(activity.viewModel.session.readingOffset.get());
                return;
            }
            default: {
                // Any code other than 0, 1 or 3 shows elapsed time as a percentage of durationMs;
                // for example, durationMs 120000 and scrollOffset 25 give 30000 ms.
                int scrollOffset = activity.viewModel.session.scrollOffset.get();
                String newText = PrompterActivity.formatTime((long) (activity.durationMs * scrollOffset / 100.0d));
                activity.binding.timeView.setText(newText);
                return;
            }
        }
    }
}
