package app.memory;

import com.dravelio.glasses.ai.asr.bean.ASRResultInfo;
import com.dravelio.glasses.ai.chat.bean.GallaLinInfo;

import gallalin.GallaLinChangeListener;

/**
 * The AI answer's memory prompts: the memory change listener that MemoryUtils registers, told of
 * each memory text or image command as a GallaLin event.
 */
public final class MemoryPromptHolder {
    public volatile GallaLinChangeListener listener;

    /** The memory command of an AI answer as the GallaLin event the listener saves. */
    public static GallaLinInfo toTextEvent(ASRResultInfo.CommandContentBean content) {
        GallaLinInfo info = new GallaLinInfo();
        info.setCommand(content.getCommand());
        info.setContent(content.getContent());
        info.setDescription(content.getDescription());
        info.setHasReminder(content.isHasReminder());
        info.setRemindTime(content.getRemind_time());
        info.setTip(content.getTip());
        return info;
    }
}
