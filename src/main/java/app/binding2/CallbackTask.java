/*
 * Wraps a Step as a Runnable: mode 0 calls perform(), any other mode calls runSafely(), whose
 * default body also calls perform().
 */
package app.binding2;

public final class CallbackTask implements Runnable {

    public final int mode;
    public final Step action;

    public CallbackTask(Step action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                action.perform();
                break;

            default:
                action.runSafely();
                break;
        }
    }
}
