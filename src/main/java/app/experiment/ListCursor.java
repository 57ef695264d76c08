package app.experiment;

import java.util.ArrayList;

/**
 * A cursor over a list of items.
 * Maintains an internal index position and provides a method to check for remaining items.
 */
public final class ListCursor {

  /** The list of items to iterate over. */
  public final ArrayList items;

  /** The current position in the item list. */
  public int position;

  /**
   * Default constructor. Initializes an empty list and starts the position at 128.
   */
  public ListCursor() {
    this.items = new ArrayList();
    // Starting at 128 means hasNext stays false until the list holds at least 129 items.
    this.position = 128;
  }

  /**
   * Constructs a {@code ListCursor} with the given list of items.
   *
   * @param items the list of items to iterate over
   */
  public ListCursor(ArrayList items) {
    // The caller's list is kept, not copied, and position starts at 0.
    this.items = items;
  }

  /**
   * Checks whether there are more items to iterate over.
   *
   * @return {@code true} if the current position is less than the list size, {@code false} otherwise
   */
  public boolean hasNext() {
    return this.position < this.items.size();
  }
}
