package app.web.builder;

import app.web.WebHolder;
import app.web.config.ReleaseState;

/*
 * Stand-in for the AgentWeb library's builder (not served by a registry): builds the web holder
 * from its settings.
 */
public final class WebBuilder {
    /** The settings, a ReleaseState. */
    public Object config;

    public WebHolder build() {
        return new WebHolder((ReleaseState) config);
    }
}
