/*
 * Device-specific test of whether a packet answers a given command.
 */
package app.command;

/**
 * 用于判断原始响应是否对应指定 Command，支持设备定制化校验。
 */
public interface ResponseMatcher {
    boolean matches(Packet packet, Command command);
}
