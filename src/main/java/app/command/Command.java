/*
 * Describes one protocol command for the device: its command id, its opcode or model/feature
 * address, payload, priority, callbacks, response policy, read target and an optional gating
 * condition. Every instance is built from a CommandBuilder. The two static factories fill a
 * builder for the opcode and model/feature addressing styles. The with/as methods make modified
 * copies by refilling a new builder from the current fields. Each constructed instance gets its
 * own CommandTrace and a fresh finished flag. The request parameter also carries an optional
 * ResponseHandler.
 */
package app.command;

import app.binding2.CommandTrace;

import app.ble.queue.CommandPriority;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述需要下发给设备的一条协议指令。
 */
public final class Command {
    private final CommandId commandId;
    private final byte[] payload;
    private final CommandPriority priority;
    private final CRPCommandCallback callback;
    /**
     * 获取请求参数（调用方信息或自定义数据）
     */
    public Object getRequestParameter() {
        return requestParameter;
    }

    /**
     * 获取结果回调接口
     */
    public Object getResultCallback() {
        return resultCallback;
    }

    /**
     * 类型安全获取请求参数
     */
    public <T> T getRequestParameter(Class<T> clazz) {
        // Returns null when clazz is null, when the request parameter is null (isInstance is false
        // for null) or when it has another type; getResultCallback below follows the same rule.
        if (clazz != null && clazz.isInstance(requestParameter)) {
            return clazz.cast(requestParameter);
        }
        return null;
    }

    /**
     * 类型安全获取结果回调接口
     */
    public <T> T getResultCallback(Class<T> clazz) {
        if (clazz != null && clazz.isInstance(resultCallback)) {
            return clazz.cast(resultCallback);
        }
        return null;
    }
    private final Object requestParameter;
    private final Object resultCallback;
    private final Channel channel;
    private final int opcode;
    private final int model;
    private final int feature;
    /**
     * finished starts false in every instance, including copies made by the with and as methods,
     * because the copy methods do not carry it over.
     */
    public final boolean retryAllowed;
    private final ResponsePolicy responsePolicy;
    private final ReadTarget readTarget;
    private final Condition condition;
    public final AtomicBoolean finished = new AtomicBoolean(false);
    private final CommandTrace trace;

    /**
     * Builder fields are assigned by reference, so the payload array and the callback objects are
     * shared with the builder and with any copies made later.
     */
    public Command(CommandBuilder builder) {
        this.commandId = builder.commandId;
        this.payload = builder.payload;
        this.priority = builder.priority;
        this.callback = builder.callback;
        this.requestParameter = builder.requestParameter;
        this.resultCallback = builder.resultCallback;
        this.channel = builder.channel;
        this.opcode = builder.opcode;
        this.model = builder.model;
        this.feature = builder.feature;
        this.retryAllowed = builder.retryAllowed;
        this.responsePolicy = builder.responsePolicy;
        this.readTarget = builder.readTarget;
        this.condition = builder.condition;

        // 自动创建 CommandTrace
        this.trace = new CommandTrace(this);
    }

    /**
     * 创建 BK 直通指令。
     */
    public static Command create(CommandId commandId, int opcode, byte[] payload,
                                 CommandPriority priority, CRPCommandCallback callback) {
        // Starts from CommandId.BK_OPCODE and replaces it only when a non-null commandId is given.
        // A null priority keeps the builder default NORMAL, and model and feature stay at -1.
        CommandBuilder builder = new CommandBuilder(CommandId.BK_OPCODE);
        if (commandId != null) {
            builder.commandId = commandId;
        }
        builder.opcode = opcode;
        builder.payload = payload;
        if (priority != null) {
            builder.priority = priority;
        }
        builder.callback = callback;
        builder.channel = Channel.COMMAND;
        return new Command(builder);
    }

    /**
     * 创建 MY 新协议指令。
     */
    public static Command createModelFeature(CommandId commandId,
                                             byte model,
                                             byte feature,
                                             byte[] payload,
                                             CommandPriority priority,
                                             CRPCommandCallback callback) {
        CommandBuilder builder = new CommandBuilder(commandId);
        // Masking with 0xff maps the signed byte to 0..255, so no byte collides with the builder
        // default -1. For example, (byte) 0x81 = -127 becomes 129. The opcode stays -1.
        builder.model = model & 0xff;
        builder.feature = feature & 0xff;
        builder.payload = payload;
        if (priority != null) {
            builder.priority = priority;
        }
        builder.callback = callback;
        builder.channel = Channel.COMMAND;
        return new Command(builder);
    }

    public CommandId getCommandId() {
        return commandId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public CommandPriority getPriority() {
        return priority;
    }

    public CRPCommandCallback getCallback() {
        return callback;
    }

    public Channel getChannel() {
        return channel;
    }

    public int getOpcode() {
        return opcode;
    }

    public int getModel() {
        return model;
    }

    public int getFeature() {
        return feature;
    }

    public ResponsePolicy getResponsePolicy() {
        return responsePolicy;
    }

    public ReadTarget getReadTarget() {
        return readTarget;
    }

    public CommandTrace getTrace() {
        return trace;
    }

    /**
     * 获取响应扩展处理器
     */
    public ResponseHandler getResponseHandler() {
        // The request parameter doubles as the response handler slot, so this returns null unless
        // requestParameter implements ResponseHandler.
        return getRequestParameter(ResponseHandler.class);
    }

    public boolean checkCondition() {
        // A missing condition counts as satisfied.
        return condition == null || condition.isSatisfied();
    }


    /**
     * 更新请求参数
     */
    public Command withParameters(Object requestParameter, Object resultCallback) {
        // Refills every field into a new builder, so the result gets a new CommandTrace and a
        // fresh finished flag. A null priority or responsePolicy falls back to the builder
        // defaults NORMAL and MODEL_FEATURE rather than being copied as null.
        CommandBuilder builder = new CommandBuilder(commandId);
        builder.payload = payload;
        if (priority != null) {
            builder.priority = priority;
        }
        builder.callback = callback;
        builder.requestParameter = requestParameter;
        builder.resultCallback = resultCallback;
        builder.channel = channel;
        builder.opcode = opcode;
        builder.model = model;
        builder.feature = feature;
        builder.retryAllowed = retryAllowed;
        if (responsePolicy != null) {
            builder.responsePolicy = responsePolicy;
        }
        builder.readTarget = readTarget;
        builder.condition = condition;
        return new Command(builder);
    }

    /**
     * 创建CommandResult策略版本
     */
    public Command asCommandResult() {
        // Same copy as withParameters, but keeps the current parameters and always sets
        // responsePolicy to MY_COMMAND_RESULT.
        CommandBuilder builder = new CommandBuilder(commandId);
        builder.payload = payload;
        if (priority != null) {
            builder.priority = priority;
        }
        builder.callback = callback;
        builder.requestParameter = requestParameter;
        builder.resultCallback = resultCallback;
        builder.channel = channel;
        builder.opcode = opcode;
        builder.model = model;
        builder.feature = feature;
        builder.retryAllowed = retryAllowed;
        builder.responsePolicy = ResponsePolicy.MY_COMMAND_RESULT;
        builder.readTarget = readTarget;
        builder.condition = condition;
        return new Command(builder);
    }

    /**
     * 更新条件
     */
    public Command withCondition(Condition condition) {
        // Only the condition changes; passing null yields a copy whose checkCondition always
        // returns true.
        CommandBuilder builder = new CommandBuilder(commandId);
        builder.payload = payload;
        if (priority != null) {
            builder.priority = priority;
        }
        builder.callback = callback;
        builder.requestParameter = requestParameter;
        builder.resultCallback = resultCallback;
        builder.channel = channel;
        builder.opcode = opcode;
        builder.model = model;
        builder.feature = feature;
        builder.retryAllowed = retryAllowed;
        if (responsePolicy != null) {
            builder.responsePolicy = responsePolicy;
        }
        builder.readTarget = readTarget;
        builder.condition = condition;
        return new Command(builder);
    }
}
