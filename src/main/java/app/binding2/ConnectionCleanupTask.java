/*
 * Runs one cleanup step on a CommandRuntime chosen by mode: modes 0 and 1 post a DispatchTask2
 * with codes 9 and 10, mode 2 resets the runtime's state, and any other mode also shuts its
 * scheduler down immediately.
 */
package app.binding2;

public final class ConnectionCleanupTask implements Runnable {
  public final int mode;

  public final CommandRuntime owner;

  public ConnectionCleanupTask(CommandRuntime entry, int mode) {
    this.mode = mode;
    this.owner = entry;
  }


  private void resetState() {
    CommandRuntime.resetState(owner);
  }

  @Override
  public void run() {
    switch (mode) {
      default:
        resetState();
        owner.scheduler.shutdownNow();
        break;
      case 1:
        owner.post(new DispatchTask2(this, 10));
        break;
      case 2:
        resetState();
        break;
      case 0:
        owner.post(new DispatchTask2(this, 9));
        break;
    }
  }
}
