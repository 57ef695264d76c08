/*
 * Two callbacks, one for each of a prompt's actions.
 */
package obdavik;

public interface BtConnectionPromptListener {

    void onPrimaryAction();

    void onSecondaryAction();
}
