package app.bluetooth;

public abstract class BtConnectionRegistry {
    /**
     * One shared AiModule for the whole process, created when this class loads.
     */
    public static final AiModule manager = new AiModule();
}
