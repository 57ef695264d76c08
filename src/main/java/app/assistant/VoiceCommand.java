/*
 * Enumerates command kinds: capture, memory, opening features, music, volume and power off.
 */
package app.assistant;

public enum VoiceCommand {
    IMAGE_RECOGNITION,
    PHOTO,
    VIDEO,
    RECORDING,
    EXIT,
    MEMORY_TEXT,
    MEMORY_IMAGE,
    TRANSLATION_OPEN,
    NAVIGATION_OPEN,
    ZALVALIX_OPEN,
    MUSIC_PLAY,
    MUSIC_STOP,
    MUSIC_NEXT,
    MUSIC_PREV,
    VOLUME_UP,
    VOLUME_DOWN,
    POWER_OFF
}
