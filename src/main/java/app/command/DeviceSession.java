/*
 * Bundles the profile, codec, command mapper and response matcher for the connected device, all
 * fixed at construction. getDeviceType reports UNKNOWN when no profile is held, and
 * DeviceManager.isBkDevice reads that value.
 */
package app.command;

/**
 * 描述当前连接的设备会话，绑定 Profile + Codec + Mapper + Matcher。
 */
public final class DeviceSession {
    private final DeviceProfile profile;
    private final Codec codec;
    private final CommandMapper mapper;
    private final ResponseMatcher matcher;

    public DeviceSession(DeviceProfile profile, Codec codec, CommandMapper mapper, ResponseMatcher matcher) {
        this.profile = profile;
        this.codec = codec;
        this.mapper = mapper;
        this.matcher = matcher;
    }

    public DeviceProfile getProfile() {
        return profile;
    }

    public Codec getCodec() {
        return codec;
    }

    public DeviceType getDeviceType() {
        return profile == null ? DeviceType.UNKNOWN : profile.getDeviceType();
    }

    public CommandMapper getMapper() {
        return mapper;
    }

    public ResponseMatcher getMatcher() {
        return matcher;
    }
}
