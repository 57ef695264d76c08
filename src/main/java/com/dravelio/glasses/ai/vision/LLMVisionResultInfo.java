package com.dravelio.glasses.ai.vision;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One line of the vision answer's stream: its choices, each with the next piece of the answer
 * (delta.content).
 */
@Keep
public class LLMVisionResultInfo {

    private List<ChoicesBean> choices;

    public List<ChoicesBean> getChoices() {
        return choices;
    }

    public static class ChoicesBean {

        private DeltaBean delta;

        public DeltaBean getDelta() {
            return delta;
        }

        public static class DeltaBean {

            private String content;

            public String getText() {
                return content;
            }
        }
    }
}
