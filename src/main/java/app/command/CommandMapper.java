package app.command;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * 业务指令ID➜设备层指令映射器，负责将枚举转换为具体的 Command 构造。
 */
public interface CommandMapper {

    /**
     * 根据逻辑 CommandId、可选的参数对象以及回调构造 Command。
     * @param commandId CommandId 枚举
     * @param requestParameter 调用方信息或其他扩展数据
     * @param commandCallback 上层回调（可为空）
     */
    Command createCommand(CommandId commandId, Object requestParameter, CRPCommandCallback commandCallback);

    /**
     * 将 Packet 映射为业务 CommandId。
     */
    CommandId getCommandId(Packet packet);
}
