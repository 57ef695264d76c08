package app.command;

/**
 * 响应处理扩展接口。
 * 通过 Command 的 requestParameter 参数传递，用于自定义响应处理逻辑。
 */
public interface ResponseHandler {
    /**
     * 获取所属对象
     */
    Object getOwner();

    /**
     * Response timeout in milliseconds for the command that carries this handler.
     */
    long getTimeoutMs();
}
