/*
 * Runnable posted by ReconnectScanner: kind 0 ends a scan round at its timeout and, while a
 * callback is still set, schedules the next round 2 seconds later; any other kind starts that next
 * round.
 */
package app.ota;

public final class ScanTask implements Runnable {

    public final int kind;
    public final ReconnectScanner owner;

    public ScanTask(ReconnectScanner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Drops any duplicate timeout post before stopping the scan.
                this.owner.handler.removeCallbacks(this.owner.timeoutTask);

                // 如果正在扫描，停止扫描
                if (this.owner.scanning && this.owner.adapter != null) {
                    try {
                        this.owner.adapter.stopLeScan(this.owner.scanCallback);
                    } catch (Exception e) {
                    }
                }

                // scanning is cleared even if stopLeScan throws, so stopScan later skips the call.
                this.owner.scanning = false;

                // 如果回调仍未清除，进入下一轮扫描
                if (this.owner.callback != null) {
                    // 2秒后开始下一轮扫描
                    this.owner.handler.postDelayed(this.owner.stopTask, 2000L);
                }

                break;
            }
            default: {
                // 开始下一轮扫描
                this.owner.startScanRound();
                break;
            }
        }

    }
}
