/*
 * Holds the one ElveVoManager that is created when this class is first loaded.
 */
package app.elvevo;

public abstract class OtaSessionHolder {
    public static final ElveVoManager INSTANCE_HANDLER = new ElveVoManager();
}
