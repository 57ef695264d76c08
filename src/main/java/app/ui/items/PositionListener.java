/*
 * Callback interface that receives a row position through onPositionSelected.
 */
package app.ui.items;

public interface PositionListener {
  void onPositionSelected(int position);
}
