package firmware;

/**
 * The glasses' firmware (device) types that the photo interpolation treats apart: a special
 * firmware's photos aim at 6560x4928 (3696x4928 portrait) with the 32-megapixel threshold, and
 * take no LUT unless the camera value is "1300".
 */
public final class FirmwareTypes {
    /** A5A is the one five-series type the app names (the threshold is PIXEL_THRESHOLD_FIVE). */
    private static final String FIVE_SERIES = "A5A";

    private FirmwareTypes() {
    }

    public static boolean isSpecialFirmware(String deviceType) {
        return deviceType != null && FIVE_SERIES.equals(deviceType.trim());
    }
}
