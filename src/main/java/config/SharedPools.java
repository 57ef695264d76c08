/*
 * Holds one shared, static TaggedDelegate built with argument 14.
 */
package config;

import app.db.dao.TaggedDelegate;

public abstract class SharedPools {
    public static final TaggedDelegate dispatcher = new TaggedDelegate(14);

}
