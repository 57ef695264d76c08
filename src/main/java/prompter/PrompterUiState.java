package prompter;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

/**
 * Observable UI fields. Defaults include textSize 7, autoScroll on, keepScreenOn off and language
 * tag zh-CN.
 */
public final class PrompterUiState {
    public final Z.o title = new Z.o("");
    public final Z.o content = new Z.o("");
    public final Z.p_2 position = new Z.p_2(0);
    public final Z.o state = new Z.o(PrompterSession.State.IDLE);
    public final Z.n_2 sessionActive = new Z.n_2(false);
    public final Z.n_2 paused = new Z.n_2(false);
    public final Z.p_2 scrollOffset = new Z.p_2(0);
    public final Z.p_2 fontSize = new Z.p_2(0);
    public final Z.p_2 speed = new Z.p_2(0);
    public final Z.o languageCode = new Z.o("");
    public final Z.o languageTag = new Z.o("zh-CN");
    public final Z.o languageName = new Z.o("\u4e2d\u6587\uff08\u7b80\u4f53\uff09");
    public final Z.n_2 mirrored = new Z.n_2(false);
    public final Z.p_2 countdown = new Z.p_2(0);
    public final Z.p_2 textSize = new Z.p_2(7);
    public final Z.n_2 lineSpacing = new Z.n_2(false);
    public final Z.n_2 wrapText = new Z.n_2(false);
    public final Z.n_2 autoScroll = new Z.n_2(true);
    public final Z.n_2 keepScreenOn = new Z.n_2(false);
    public final Z.o statusMessage = new Z.o("");
    public final Z.n_2 hasStatus = new Z.n_2(false);

    /**
     * IDLE, STOPPED and ERROR all count as idle.
     */
    public final boolean isIdle() {
        PrompterSession.State s = (PrompterSession.State) this.state.b;
        return s == PrompterSession.State.IDLE || s == PrompterSession.State.STOPPED || s == PrompterSession.State.ERROR;
    }

    public final void clearStatus() {
        this.statusMessage.g("");
        this.hasStatus.g(false);
    }

    public final void setStatus(String str) {
        this.statusMessage.g(str);
        // hasStatus is true only for a non-null, non-empty message.
        this.hasStatus.g(str != null && !str.isEmpty());
    }

    /**
     * Stores the state, then derives sessionActive and paused from its ordinal; reordering the
     * enum constants changes which branch a state takes.
     */
    public final void setState(PrompterSession.State s) {
        this.state.g(s);
        // cases are ordinals in the declaration order of PrompterSession.State
        switch (s.ordinal()) {
            case 0:
            case 5:
                this.sessionActive.g(false);
                this.paused.g(false);
                return;
            case 1:
            case 2:
            case 3:
                this.sessionActive.g(true);
                this.paused.g(false);
                return;
            case 4:
                this.sessionActive.g(false);
                this.paused.g(true);
                return;
            case 6:
                this.sessionActive.g(false);
                this.paused.g(false);
                return;
            // Ordinals above 6 leave sessionActive and paused at their previous values.
            default:
                return;
        }
    }
}
