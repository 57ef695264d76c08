package app.ai;

import com.dravelio.glasses.ai.asr.bean.ASRResultInfo;

/**
 * A memory image request waiting for its photo: the answer's command content, which the photo's
 * memory event is made from.
 */
public final class AiStartHandler {
    public final ASRResultInfo.CommandContentBean requestType;

    public AiStartHandler(ASRResultInfo.CommandContentBean content) {
        this.requestType = content;
    }
}
