package app.command;

/**
 * 指令通道：标准指令、Wi-Fi SSID、Wi-Fi 密码或 ASR 鉴权。
 */
public enum Channel {
    /**
     * The builder default, and the only channel a Packet ever reports.
     */
    COMMAND,
    SSID,
    PASSWORD,
    ASR_AUTH
}
