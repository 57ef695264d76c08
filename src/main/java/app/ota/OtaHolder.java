package app.ota;

/** Singleton holder for OtaHelper. */
public abstract class OtaHolder {
    /**
     * Created once when the class loads and shared app-wide.
     */
    public static final OtaHelper helper = new OtaHelper();
}
