package app.command;

/**
 * Chosen per command. asCommandResult gives a copy MY_COMMAND_RESULT.
 */
public enum ResponsePolicy {
    /**
     * 通过 Model/Feature + Opcode/CommandId 匹配响应（默认）。
     */
    MODEL_FEATURE,

    /**
     * 仅通过当前 Command 链路生成的 commandResult 完成。
     */
    MY_COMMAND_RESULT
}
