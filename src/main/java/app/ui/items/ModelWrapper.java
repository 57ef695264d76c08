/*
 * Holds a single AppDialog, fixed at construction in a final field.
 */
package app.ui.items;

import app.dialog.AppDialog;

public final class ModelWrapper {
  public final AppDialog model;

  public ModelWrapper(AppDialog appDialog) {
    this.model = appDialog;
  }
}
