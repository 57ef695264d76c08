package app.setting;

/**
 * The entries of the settings screen, in the order the click handler switches on; NULL is no
 * entry, as when no entry carries a prompt.
 */
public enum PromptType {
    CAMERA,
    NOTIFICATION,
    OTHER,
    FIRMWARE,
    KEEP_ALIVE,
    HELP,
    ABOUT,
    NULL
}
