/*
 * Single RxJava consumer class for the database callbacks of an inspiration request, with its type
 * fixed at construction. Type 0 handles an error from an image URL update, type 1 the row id from
 * saving a record, and type 2 a save error. Any other type handles the row count returned by an
 * image URL update. Each branch acts only while client.isCurrentGeneration accepts the captured
 * requestId.
 */
package app.inspiration;

import app.log.AppLog;
import app.viewmodel.InspirationListener;

public final class InspirationResultCallback implements app.func.Callback {
    public final int type;
    public final InspirationClient client;
    public final long requestId;

    public InspirationResultCallback(InspirationClient client, long requestId, int type) {
        this.type = type;
        this.client = client;
        this.requestId = requestId;
    }

    @Override
    public final void accept(Object value) {
        // value must match the type: Throwable for 0 and 2, Long for 1 and Integer otherwise, or
        // the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                Throwable throwable = (Throwable) value;
                long requestId2 = this.requestId;
                InspirationClient client2 = this.client;
                // An update failure only logs and stops polling; no error reaches the listener.
                if (client2.isCurrentGeneration(requestId2)) {
                    AppLog.logTrace("InspirationClient inspiration imageUrl update failure, error msg = " + throwable.getMessage());
                    throwable.getMessage();
                    client2.listener.getClass();
                    client2.stopPolling();
                }
                return;
            case 1:
                Long l = (Long) value;
                long requestId3 = this.requestId;
                InspirationClient client3 = this.client;
                if (client3.isCurrentGeneration(requestId3)) {
                    String str4 = "onSave2DatabaseSuccess 数据库保存成功";
                    // Only a positive row id is logged as a success; zero or a negative id
                    // produces no log.
                    if (l > 0) {
                        AppLog.logMessage("InspirationClient inspiration record save success");
                        client3.listener.viewModel.getClass();
                        AppLog.logMessage(str4);
                    }
                }
                return;
            case 2:
                Throwable th = (Throwable) value;
                long requestId4 = this.requestId;
                InspirationClient client4 = this.client;
                if (client4.isCurrentGeneration(requestId4)) {
                    AppLog.logTrace("InspirationClient inspiration record save failure, error msg = " + th.getMessage());
                    String message = th.getMessage();
                    InspirationListener inspirationListener = client4.listener;
                    inspirationListener.viewModel.getClass();
                    String str2 = "onSave2DatabaseSuccess 数据库保存失败 = " + message;
                    AppLog.logMessage(str2);
                    client4.stopPolling();
                    // An IllegalStateException gets an extra trace line that points at the
                    // database migration.
                    if (th instanceof IllegalStateException) {
                        AppLog.logTrace("InspirationClient 数据库迁移错误，需要检查Migration逻辑");
                    }
                }
                return;
            default:
                Integer num = (Integer) value;
                long requestId5 = this.requestId;
                InspirationClient client5 = this.client;
                if (client5.isCurrentGeneration(requestId5)) {
                    // A count of zero leaves everything running. A positive count clears the
                    // client's CompositeDisposable, which disposes all work still registered in
                    // it.
                    if (num > 0) {
                        AppLog.logMessage("InspirationClient inspiration imageUrl update success");
                        client5.listener.getClass();
                        client5.disposables.clear();
                    }
                }
                return;
        }
    }
}
