package app.auth;

import app.db.dao.PrompterContentStore;

public abstract class AuthLoggerHolder {
    /**
     * Single shared instance, created when this class is first loaded.
     */
    public static final PrompterContentStore LOGGER = new PrompterContentStore();
}
