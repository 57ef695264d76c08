package prompt;

/**
 * An action a three-button prompt dialog runs when one of its buttons is pressed, before it
 * closes.
 */
public interface PrompterAction {
    void execute();
}
