/*
 * Publishes the one AiModule.instance under five static names, so every field refers to the same
 * object.
 */
package app.bluetooth;

public abstract class BtConnectionRegistry {
    /**
     * One shared AiModule for the whole process.
     */
    public static final AiModule manager = AiModule.instance;
    public static final AiModule module = manager;
    public static final AiModule aiModule = manager;
    public static final AiModule instance = manager;
    public static final AiModule INSTANCE = manager;
}
