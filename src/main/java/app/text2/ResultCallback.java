/*
 * A single-method callback that receives a BondFlowManager and a ResultPayload.
 */
package app.text2;

import app.db.dao.BondFlowManager;
import app.result.ResultPayload;

public interface ResultCallback {

    void onResult(BondFlowManager stateManager, ResultPayload result);
}
