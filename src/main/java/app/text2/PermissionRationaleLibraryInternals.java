package app.text2;

import app.dateformat.DateFormatProvider;
import app.time.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Library code that R8 merged into {@link PermissionRationale}: a time formatter over a per-thread
 * date format; nothing in the app uses it, so this file stays out of the build
 * (build/excluded.txt).
 */
public final class PermissionRationaleLibraryInternals implements TimeFormatter {

    public Object holder;

    public PermissionRationaleLibraryInternals(Object holder) {
        this.holder = holder;
    }

    @Override
    public String format(long epochMillis) {
        // Needs holder to be a DateFormatProvider; the zone is reset on each call so a changed
        // default zone is picked up.
        SimpleDateFormat dateHolder = (SimpleDateFormat) ((DateFormatProvider) this.holder).get();
        dateHolder.setTimeZone(TimeZone.getDefault());
        return dateHolder.format(new Date(epochMillis));
    }

    @Override
    public boolean isActive() {
        // Always reports active.
        return true;
    }
}
