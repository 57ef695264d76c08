/*
 * Mutable public parameter holder read by the Command constructor; each Command factory and copy
 * method fills a new one.
 */
package app.command;

import app.ble.queue.CommandPriority;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * Command 的构建参数。
 */
public final class CommandBuilder {
    public CommandId commandId;
    public byte[] payload;
    public CommandPriority priority = CommandPriority.NORMAL;
    public CRPCommandCallback callback;
    public Object requestParameter;
    public Object resultCallback;
    public Channel channel = Channel.COMMAND;
    /**
     * Opcode, model and feature default to -1 until a factory sets them.
     */
    public int opcode = -1;
    public int model = -1;

    public int feature = -1;

    public boolean retryAllowed = true;
    public ResponsePolicy responsePolicy = ResponsePolicy.MODEL_FEATURE;
    public ReadTarget readTarget;
    public Condition condition;

    public CommandBuilder(CommandId commandId) {
        this.commandId = commandId;
    }


}
