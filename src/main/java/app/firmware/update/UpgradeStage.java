/*
 * Lists four firmware upgrade phases, from idle through two download sources to the device
 * upgrade.
 */
package app.firmware.update;

public enum UpgradeStage {
    STAGE_NOT_IN_UPGRADING,
    STAGE_DOWNLOAD_FILE_FROM_SERVER,
    STAGE_DOWNLOAD_FILE_FROM_PHONE_LOCAL,
    STAGE_DEVICE_UPGRADING
}
