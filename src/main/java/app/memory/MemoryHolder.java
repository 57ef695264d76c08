package app.memory;

/** Holds the app's one memory prompt registration. */
public abstract class MemoryHolder {
    public static final MemoryPromptHolder prompt = new MemoryPromptHolder();
}
