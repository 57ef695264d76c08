/*
 * Lists five upgrade outcomes, from already latest to failed.
 */
package app.firmware.update;

public enum UpgradeStatus {
    UPGRADE_LATEST,
    UPGRADE_UNSTART,
    UPGRADE_PROGRESS,
    UPGRADE_SUCCEED,
    UPGRADE_FAILED
}
