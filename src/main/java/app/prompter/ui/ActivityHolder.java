package app.prompter.ui;

import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;

/**
 * Holds a reference to a {@link PrompterListActivity}.
 */
public final class ActivityHolder {
    /**
     * Final reference to the list activity, set once when constructed.
     */
    public final PrompterListActivity activity;

    public ActivityHolder(PrompterListActivity activity) {
        super();
        this.activity = activity;
    }
}
