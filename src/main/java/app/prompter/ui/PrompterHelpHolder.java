/*
 * Holds the help activity passed to its constructor; nothing else is stored or done.
 */
package app.prompter.ui;

import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterHelpActivity;

public final class PrompterHelpHolder {
    public final PrompterHelpActivity activity;

    public PrompterHelpHolder(PrompterHelpActivity prompterHelpActivity) {
        this.activity = prompterHelpActivity;
    }
}
