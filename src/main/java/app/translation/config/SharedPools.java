/*
 * Exposes one static BondFlowManager, created once with argument 4 when the class is first loaded.
 */
package app.translation.config;

import app.db.dao.BondFlowManager;

public abstract class SharedPools {

    public static final BondFlowManager POOL = new BondFlowManager(4);
}
