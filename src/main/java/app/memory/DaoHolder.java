package app.memory;

import app.db.dao.BindingResult;

/** Holds the app's one AI event registry. */
public abstract class DaoHolder {
    public static final BindingResult dao = new BindingResult();
}
