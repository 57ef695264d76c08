package app.viewmodel2;

import androidx.lifecycle.a0_2;

/**
 * Declares no members of its own, so it behaves exactly like a0_2.
 */
public class SessionViewModel extends a0_2 {
}
