/*
 * Serves as both error mapper and result callback for one export file. A failure is logged and
 * mapped to the file itself. A true success result posts a NamedFlag event on the default
 * EventBus.
 */
package app.home;

import org.greenrobot.eventbus.EventBus;

import app.log.AppLog;
import app.model2.NamedFlag;

import java.io.File;

public final class ExportResultHandler implements app.func.Mapper, app.func.Callback {
    public final File file;

    public ExportResultHandler(File file) {
        this.file = file;
    }

    @Override
    public Object apply(Object value) {
        // The value must be a Throwable. The error is only logged, and the value returned is the
        // file, not the error.
        Throwable error = (Throwable) value;
        String message = error.getMessage();
        AppLog.logTrace("Handle file exceptions: " + message + ", file: " + file.getName());
        return file;
    }

    @Override
    public void accept(Object value) {
        Boolean success = (Boolean) value;
        AppLog.logDebug("ExportSuccess", "Save export result, success=" + success + ", file=" + file.getName());
        // Unboxing needs a non-null Boolean. A false result is only logged.
        if (success) {
            EventBus.getDefault().post(new NamedFlag());
        }
    }
}
