package observer;

/**
 * Told to check the record list's download requirements again: once when the screen starts and on
 * each later change.
 */
public interface Observer {
    void checkRequirements();

    void checkRequirementsOnStart();
}
