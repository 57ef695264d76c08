/*
 * Observable values for a prompting screen, starting idle with an empty script. setState writes
 * the state field and derives sessionActive and paused from the new value, and setStatus keeps
 * hasStatus in step with statusMessage; the other fields are plain holders set from outside.
 */
package prompter;

import app.binding3.ObservableBoolean;
import app.binding3.ObservableField;
import app.binding3.ObservableInt;
import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

public final class PrompterUiState {
    public final ObservableField title = new ObservableField("");
    public final ObservableField content = new ObservableField("");
    public final ObservableInt position = new ObservableInt(0);
    /**
     * Starts at IDLE, so isIdle is true before any setState call.
     */
    public final ObservableField state = new ObservableField(PrompterSession.State.IDLE);
    public final ObservableBoolean sessionActive = new ObservableBoolean(false);
    public final ObservableBoolean paused = new ObservableBoolean(false);
    public final ObservableInt scrollOffset = new ObservableInt(0);
    public final ObservableInt fontSize = new ObservableInt(0);
    public final ObservableInt speed = new ObservableInt(0);
    public final ObservableField languageCode = new ObservableField("");
    public final ObservableField languageTag = new ObservableField("zh-CN");
    public final ObservableField languageName = new ObservableField("\u4e2d\u6587\uff08\u7b80\u4f53\uff09");
    public final ObservableBoolean mirrored = new ObservableBoolean(false);
    public final ObservableInt countdown = new ObservableInt(0);
    /** The prompting page's reading position: the offset after the matched character, and the glasses' row. */
    public final ObservableInt readingOffset = new ObservableInt(0);
    public final ObservableInt glassRow = new ObservableInt(0);
    public final ObservableInt textSize = new ObservableInt(7);
    public final ObservableBoolean lineSpacing = new ObservableBoolean(false);
    public final ObservableBoolean wrapText = new ObservableBoolean(false);
    public final ObservableBoolean autoScroll = new ObservableBoolean(true);
    public final ObservableBoolean keepScreenOn = new ObservableBoolean(false);
    public final ObservableField statusMessage = new ObservableField("");
    public final ObservableBoolean hasStatus = new ObservableBoolean(false);

    /**
     * Reads the field's raw value; it is true only for IDLE, STOPPED and ERROR, so PAUSED,
     * CONNECTING, the other states and null all count as not idle.
     */
    public final boolean isIdle() {
        PrompterSession.State s = (PrompterSession.State) this.state.mValue;
        return s == PrompterSession.State.IDLE || s == PrompterSession.State.STOPPED || s == PrompterSession.State.ERROR;
    }

    public final void clearStatus() {
        this.statusMessage.set("");
        this.hasStatus.set(false);
    }

    /**
     * hasStatus is true only for a non-null, non-empty message, so setStatus("") acts like
     * clearStatus.
     */
    public final void setStatus(String str) {
        this.statusMessage.set(str);
        this.hasStatus.set(str != null && !str.isEmpty());
    }

    /**
     * state is set first, then the flags. By ordinal: 0 and 5 clear both flags, 1 to 3 mark the
     * session active, 4 alone sets paused, 6 clears both, and any other ordinal leaves the flags
     * as they were. This switch reads ordinal() directly, not PrompterStateOrdinals.
     */
    public final void setState(PrompterSession.State s) {
        this.state.set(s);
        // cases are ordinals in the declaration order of PrompterSession.State
        switch (s.ordinal()) {
            case 0:
            case 5:
                this.sessionActive.set(false);
                this.paused.set(false);
                return;
            case 1:
            case 2:
            case 3:
                this.sessionActive.set(true);
                this.paused.set(false);
                return;
            case 4:
                this.sessionActive.set(false);
                this.paused.set(true);
                return;
            case 6:
                this.sessionActive.set(false);
                this.paused.set(false);
                return;
            default:
                return;
        }
    }
}
