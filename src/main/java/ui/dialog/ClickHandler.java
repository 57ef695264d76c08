package ui.dialog;

/**
 * What a dialog button or a confirm prompt runs when it is pressed.
 */
public interface ClickHandler {
    void onClick();
}
