package cosplay;

import ui.bottom.BottomDialog;

/**
 * What a character row of the AI character menu is bound with: the menu it belongs to.
 */
public final class CosplayTheme {
    public final BottomDialog dialog;

    public CosplayTheme(BottomDialog dialog) {
        this.dialog = dialog;
    }
}
