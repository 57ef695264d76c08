package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.AiDialogueConfig;

/** AI 对话配置回调。 */
public interface CRPAiDialogueConfigCallback {

    /**
     * AI 对话配置读取成功。
     *
     * @param config 配置信息
     */
    void onAiDialogueConfig(AiDialogueConfig config);
}
