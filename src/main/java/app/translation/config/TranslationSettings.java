/*
 * Copies four BindingStatus fields into immutable settings, along with two values the caller
 * supplies.
 */
package app.translation.config;

/** Values copied from a {@link BindingStatus}. */
public final class TranslationSettings {
    public final String sourceLanguage;
    public final String targetLanguage;
    public final int sampleRate;
    public final int channels;
    public final boolean autoStart;
    public final String deviceName;

    /**
     * The mapping goes by position: flowId becomes sourceLanguage, address becomes targetLanguage,
     * type becomes sampleRate and source becomes channels.
     */
    public TranslationSettings(BindingStatus state, boolean autoStart, String deviceName) {
        this.sourceLanguage = state.flowId;
        this.targetLanguage = state.address;
        this.sampleRate = state.type;
        this.channels = state.source;
        this.autoStart = autoStart;
        this.deviceName = deviceName;
    }
}
