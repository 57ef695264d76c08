/*
 * Holds a static shared instance and an item list created only by the no-argument constructor.
 */
package app.holder;

import java.util.ArrayList;

public final class ItemListHolder {

    public static ItemListHolder instance;
    public ArrayList items;

    public ItemListHolder() {
        this.items = new ArrayList<>();
    }

    // Leaves the item list unset.
    public ItemListHolder(int i) {
    }

}
