/*
 * Empty subclass of ActivityViewModel that adds no state or behavior.
 */
package app.dialog2;

import app.base.activity.ActivityViewModel;

public class BaseDialogModel
        extends ActivityViewModel {
}
