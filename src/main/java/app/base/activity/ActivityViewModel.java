package app.base.activity;

import androidx.lifecycle.a0_2;

/**
 * Declares no members of its own beyond a0_2.
 */
public class ActivityViewModel extends a0_2 {
}
