/*
 * Holds one AssistantSession for the whole process, created on class load.
 */
package app.assistant;

public abstract class AssistantHolder {
    public static final AssistantSession instance = new AssistantSession();
}
