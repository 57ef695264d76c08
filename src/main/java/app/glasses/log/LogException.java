/*
 * Checked exception that carries a log-transfer failure reason, whose name becomes the message,
 * plus an optional numeric status code that is null when there is none.
 */
package app.glasses.log;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;

public final class LogException extends Exception {
    public final CRPDeviceLogResult.Reason reason;
    public final Integer code;

    public LogException(CRPDeviceLogResult.Reason reason, Integer code) {
        super(reason.name());
        this.reason = reason;
        this.code = code;
    }
}
