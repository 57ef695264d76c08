/*
 * Stages a conversation entry moves through; loadFromEvent sets STAGE_END for entries read from
 * the database.
 */
package com.dravelio.glasses.home.ai.data.bean;

public enum AiNewEventStage {
    /**
     * 对话刚开始
     */
    STAGE_START,
    /**
     * 正在更新用户内容
     */
    STAGE_UPDATE_USER,
    /**
     * 正在更新助理回复
     */
    STAGE_UPDATE_ASSISTANT,
    /**
     * 对话已经结束
     */
    STAGE_END,
}
