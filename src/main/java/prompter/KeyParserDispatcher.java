/*
 * Runs one of several small reactive steps chosen by an integer kind. As a mapper, it merges
 * lists, picks the first route, wraps route failures, or loads a session's chunks from the
 * database. As a callback, it logs a throwable with a message picked by kind. The kind is fixed at
 * construction, so each pipeline builds an instance with the kind it needs.
 */
package prompter;

import app.db.PooledQuery;
import app.db.dao.SimultaneousChunkDaoImpl;
import app.db.dao.DbCallable;
import app.delegate.NavProviderException;
import app.delegate.ResultDispatcher;
import app.enhance.StateNames;
import app.func.Callback;
import app.func.Mapper;
import app.interpretation.SessionWithItems;
import app.log.AppLog;
import app.navigation2.Route;
import app.navigation2.RouteError;
import io.reactivex.rxjava3.core.Single;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.SimultaneousSession;

import db.migrations.MigrationConstants;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ui.dialog.ClickHandler;

/**
 * Every interface method switches on kind, and any kind a method does not list falls to that
 * method's default branch. So one instance answers all three interfaces, and a kind value means
 * different things to different methods.
 */
public final class KeyParserDispatcher
        implements Callback, Mapper, ClickHandler {

    /**
     * Selects the branch in apply and accept; being final, an instance keeps one behaviour for its
     * whole life.
     */
    public final int kind;

    public KeyParserDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 1: {
                // Each array element must itself be a List; for example [[a,b],[c]] yields [a,b,c]
                // in array order, and an empty array yields an empty list.
                Object[] results = (Object[]) obj;
                ArrayList merged = new ArrayList();
                for (Object result : results) {
                    merged.addAll((List) result);
                }
                return merged;
            }
            case 19: {
                RouteError routeError = RouteError.ROUTE_RECOVERY_FAILED;
                List<Route> routes = (List) obj;
                // Only the first route is used; an empty list becomes a failed Single rather than
                // an exception thrown here.
                return routes.isEmpty() ? Single.error(new NavProviderException(routeError)) : Single.just(routes.get(0));
            }
            case 20: {
                RouteError routeError = RouteError.ROUTE_RECOVERY_FAILED;
                Throwable th = (Throwable) obj;
                // An error that already carries this code passes through unchanged so it is not
                // wrapped twice; any other throwable becomes the cause of a new recovery-failed
                // error.
                if ((th instanceof NavProviderException) && ((NavProviderException) th).code == routeError) {
                    return Single.error(th);
                }
                return Single.error(new NavProviderException(routeError, th));
            }
            default: {
                SimultaneousSession session = (SimultaneousSession) obj;
                // A null session still succeeds, emitting a null session paired with an empty item
                // list.
                if (session == null) {
                    return Single.just(new SessionWithItems(null, Collections.EMPTY_LIST));
                }
                SimultaneousChunkDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).simultaneousDao();
                int sessionId = session.id;
                // One bind argument, the session id; chunks come back in ascending chunkIndex
                // order.
                PooledQuery query = PooledQuery.obtain(1, "SELECT * FROM SimultaneousChunk WHERE sessionId = ? ORDER BY chunkIndex ASC");
                query.bindLong(1, sessionId);
                // The chunks are paired with their session as a value (map; a flatMap took the pair
                // for a Single and failed the detail load).
                return Single.fromCallable(new DbCallable(11, dao, query)).map(new ResultDispatcher(session, 9));
            }
        }
    }

    @Override
    public void accept(Object obj) {
        // Every kind casts its argument to Throwable, so this callback fits error hooks only.
        Throwable th = (Throwable) obj;
        switch (this.kind) {
            case 0:
                app.reminder.StateNames.logThrowableWithBuilder(th, new StringBuilder("loadContentList error: "), "PrompterVm");
                break;
            case 13:
                AppLog.logWarnDefault("navSearch, clearHistory: " + th);
                break;
            case 14:
                AppLog.logWarnDefault("navSearch, deleteHistory: " + th);
                break;
            case 16:
                StateNames.logError(th, new StringBuilder("delete failure, reason: "));
                break;
            case 18:
                AppLog.logTrace("MockLocation, simulation error: " + th);
                break;
            case 22: {
                StateNames.logError(th, new StringBuilder("delete sessions failed: "));
                break;
            }
            case 23: {
                StateNames.logError(th, new StringBuilder("delete chunks failed: "));
                break;
            }
            // Any kind not listed above, including kinds meant for apply, logs the GPS stale-check
            // message.
            default: {
                AppLog.logWarnDefault("navMain, gpsStaleCheck failed: " + th);
                break;
            }
        }
    }

    /**
     * Does nothing, whatever the kind.
     */
    @Override
    public void onClick() {
    }
}
