/*
 * Wraps three analytics lookups as Callables: each constructor fixes kind, owner and argument, and
 * call() dispatches on kind. One returns a client instance id for a string argument, one an
 * activity bundle for a request's appId, and one an app instance id given only when
 * analytics-storage consent allows it. Nothing runs until call(), on the caller's thread.
 */
package app.db.dao;

import com.google.android.gms.common.internal.Preconditions;
import android.database.Cursor;
import android.os.Bundle;
import app.db.PooledQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EmptyResultSetException;
import app.util4.ImageBackupUtils;
import androidx.room.util.DBUtil;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.DeviceBanner;
import com.dravelio.base.db.bean.DeviceConfig;
import com.dravelio.base.db.bean.DialogueRecord;
import com.dravelio.base.db.bean.DialogueSessionRecord;
import com.dravelio.base.db.bean.InspirationRecord;
import com.dravelio.base.db.bean.NavPoiHistory;
import com.dravelio.base.db.bean.Notification;
import com.dravelio.base.db.bean.SimultaneousChunk;
import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.base.db.bean.TranslationChunkRecord;
import com.dravelio.base.db.bean.TranslationSessionRecord;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Callable;
import androidx.sqlite.db.SupportSQLiteStatement;
import strings.GaloisMath;
import analytics.ActivityBundle;
import analytics.AnalyticsClient;
import analytics.AnalyticsManager;
import analytics.AppInstanceRequest;
import analytics.ConsentType;
import analytics.DataCategory;
import analytics.LogPayload;

/**
 * Library code that R8 merged into {@link DbCallable}: play-services-measurement's app-instance-id
 * and activity-bundle callables (kinds 18, 19 and 20, with their constructors). measurement holds
 * them; nothing in the app creates these kinds, so this file stays out of the build
 * (build/excluded.txt).
 */
final class DbCallableLibraryInternals implements Callable {
    /**
     * 18 yields the client's instance id, 19 an ActivityBundle, and any other value, which the
     * third constructor sets to 20, the consent-checked app instance id.
     */
    final int kind;
    /**
     * LogPayload for kinds 18 and 19, AnalyticsManager for 20; every constructor rejects null here
     * with NullPointerException, while argument is stored unchecked.
     */
    final Object owner;
    final Object argument;

    /**
     * Prepares the payload's manager before reading, then wraps the bundle it returns for the
     * request's appId.
     */
    private final Object fetchBundle() {
        LogPayload activityPayload = (LogPayload) this.owner;
        activityPayload.manager.prepare();
        String appId = ((AppInstanceRequest) this.argument).appId;
        Bundle bundle = activityPayload.manager.getBundle(appId);
        return new ActivityBundle(bundle);
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 18:
                LogPayload dataCollectionPayload = (LogPayload) this.owner;
                dataCollectionPayload.manager.prepare();
                AnalyticsClient client = dataCollectionPayload.manager.client;
                // prepare runs before the client is read, and ensureInitialized before
                // getInstanceId is called on it.
                AnalyticsManager.ensureInitialized(client);
                return client.getInstanceId((String) this.argument);
            case 19:
                return fetchBundle();
            default:
                AppInstanceRequest request = (AppInstanceRequest) this.argument;
                String appId = request.appId;
                // Throws IllegalArgumentException for a null or empty appId before any manager
                // work.
                Preconditions.checkNotEmpty(appId);
                AnalyticsManager dataCollectionManager = (AnalyticsManager) this.owner;
                DataCategory consent = dataCollectionManager.getConsent(appId);
                ConsentType dataType = ConsentType.ANALYTICS_STORAGE;
                String instanceId;
                // Returns null when either the stored consent for the app or the consent built
                // from 100 and the request's timeout refuses analytics storage; only when both
                // allow it is the instance looked up or created.
                if (!consent.allows(dataType) || !DataCategory.of(100, request.timeout).allows(dataType)) {
                    dataCollectionManager.logger().warn.log("Analytics storage consent denied. Returning null app instance id");
                    instanceId = null;
                } else {
                    instanceId = dataCollectionManager.getOrCreate(request).getAppInstanceId();
                }
                return instanceId;
        }
    }

    DbCallableLibraryInternals(LogPayload dataCollectionPayload, String appInstanceIdRequestTransportContext) {
        this.kind = 18;
        this.argument = appInstanceIdRequestTransportContext;
        this.owner = Objects.requireNonNull(dataCollectionPayload);
    }

    DbCallableLibraryInternals(LogPayload dataCollectionPayload, AppInstanceRequest application) {
        this.kind = 19;
        this.argument = application;
        this.owner = Objects.requireNonNull(dataCollectionPayload);
    }

    DbCallableLibraryInternals(AnalyticsManager dataCollectionManager, AppInstanceRequest appInstanceRequest) {
        this.kind = 20;
        this.argument = appInstanceRequest;
        this.owner = Objects.requireNonNull(dataCollectionManager);
    }
}
