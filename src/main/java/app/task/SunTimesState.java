/*
 * One set of fields serves two uses. beginAttempt records a connection attempt, while
 * computeSunEvent overwrites all three fields with the two event times around solar transit and a
 * between-flag. An instance therefore holds only one of these uses at a time.
 */
package app.task;

/**
 * Holds a generation counter, a bound timestamp and a state code; used for ASR connection
 * timeout tracking and for sun event computation.
 */
public final class SunTimesState {
    public static SunTimesState instance;
    public long generation;
    public long timestamp;
    public int state;

    public void computeSunEvent(long time, double latitude, double longitude) {
        // Converts milliseconds into days from the fixed epoch constant. The results are turned
        // back into milliseconds with the same constant.
        float daysSince2000 = (time - 946728000000L) / 8.64E07F;
        float meanAnomaly = 0.01720197F * daysSince2000 + 6.24006F;
        double anomaly = meanAnomaly;
        double center1 = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double center2 = Math.sin(2.0F * meanAnomaly) * 0.00034906598739326 + center1;
        double solarLongitude = Math.sin(meanAnomaly * 3.0F) * 5.236000106378924e-06 + center2 + 1.796593063 + 3.141592653589793;
        double westLongitude = -longitude / 360.0;
        double transitBase = Math.round(daysSince2000 - 0.0009F - westLongitude) + 0.0009F + westLongitude;
        double transitCorrected = Math.sin(anomaly) * 0.0053 + transitBase;
        double solarTransit = Math.sin(2.0 * solarLongitude) * -0.0069 + transitCorrected;
        double sinSolarLongitude = Math.sin(solarLongitude);
        double declination = Math.asin(Math.sin(0.4092797040939331) * sinSolarLongitude);
        double latitudeRad = 0.01745329238474369 * latitude;
        double sinAltitude = Math.sin(-0.10471975803375244);
        double sinLatitude = Math.sin(latitudeRad);
        double numerator = sinAltitude - Math.sin(declination) * sinLatitude;
        double cosLatitude = Math.cos(latitudeRad);
        double cosHourAngle = numerator / (Math.cos(declination) * cosLatitude);
        // A ratio at or above 1 has no hour angle, so both times become -1 with state 1. A ratio
        // at or below -1 does the same with state 0.
        if (cosHourAngle >= 1.0) {
            this.state = 1;
            this.generation = -1L;
            this.timestamp = -1L;
            return;
        }
        if (cosHourAngle <= -1.0) {
            this.state = 0;
            this.generation = -1L;
            this.timestamp = -1L;
            return;
        }
        double hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586);
        // generation gets the later event (transit plus hour angle) and timestamp the earlier one,
        // both in epoch milliseconds.
        this.generation = Math.round((solarTransit + hourAngle) * 8.64E07) + 946728000000L;
        this.timestamp = Math.round((solarTransit - hourAngle) * 8.64E07) + 946728000000L;
        // state is 0 only when time lies strictly between the two events.
        if (this.timestamp < time && this.generation > time) {
            this.state = 0;
            return;
        }
        this.state = 1;
    }

    /**
     * Locks this instance, the same monitor AsrSessionManager holds around it. Returns the
     * incremented counter, for example 4 becomes 5.
     */
    public synchronized long beginAttempt(long timestamp) {
        this.state = 2;
        this.timestamp = timestamp;
        return ++this.generation;
    }
}
