/*
 * Maps the type string of a recognition answer to a constant: command, full answer, or the start,
 * chunk, interrupt and end of a streamed answer.
 */
package com.dravelio.glasses.ai.asr.bean;

public enum ASRResultType {
    NONE(""),
    COMMAND("command"),

    ANSWER("answer"),

    ANSWER_STREAM_START("llm_start"),
    ANSWER_STREAM_CHUNK("llm_chunk"),
    ANSWER_STREAM_INTERRUPT("llm_interrupt"),

    ANSWER_STREAM_END("llm_end"),
    ;

    private String value;

    ASRResultType(String value) {
        this.value = value;
    }

    public static ASRResultType fromValue(String value) {
        for (ASRResultType type : ASRResultType.values()) {
            // For a null value this equals check is false for every constant, so null falls
            // through to NONE.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return ASRResultType.NONE;
    }
}
