/*
 * Hands out container parsers chosen by an integer kind that is fixed when the factory is built.
 * Each createParsers call returns a one-element array holding a newly made parser. Kinds 18 to 21
 * use parsers built with no arguments, kind 22 builds a transport stream parser from default
 * settings, and any other kind falls back to the default parser.
 */
package app.navigation.callback;

import androidx.lifecycle.e0;

import defaults.MediaDefaults;

import features.FeatureRoute;
import features.FeatureRouteTable;
import features.SessionLogger;

import parsing.ContainerParser;
import parsing.ContainerParserFactory;

import providers.FixedProvider;

import timing.TimeOffset;

import v1.BasicStreamParser;
import v1.BkEventListener;
import v1.FramedStreamParser;
import v1.SyncedStreamParser;
import v1.TransportStreamParser;

import w1.DefaultStreamParser;

/**
 * Library code that R8 merged into {@link DispatchingHandler}: media3's extractors factory (kinds
 * 18 to 22, served by media3-extractor); nothing in the app creates these kinds, so this file stays
 * out of the build (build/excluded.txt).
 */
public final class DispatchingHandlerLibraryInternals implements ContainerParserFactory {
    public final int kind;

    public DispatchingHandlerLibraryInternals(int i) {
        this.kind = i;
    }

    @Override
    public final ContainerParser[] createParsers() {
        // Every call builds a new parser, so two callers never share parser state.
        switch (this.kind) {
            case 18:
                return new ContainerParser[]{new BasicStreamParser()};
            case 19:
                return new ContainerParser[]{new FramedStreamParser()};
            case 20:
                return new ContainerParser[]{new SyncedStreamParser()};
            case 21:
                return new ContainerParser[]{new BkEventListener()};
            case 22:
                // Kind 22 passes the constant 1, the default media settings, a zero time offset
                // and a provider wrapping the empty session logger.
                e0 mediaDefault = MediaDefaults.DEFAULT;
                TimeOffset offset = new TimeOffset(0L);
                FeatureRoute route = FeatureRouteTable.DEFAULT_ROUTE;
                SessionLogger logger = SessionLogger.EMPTY;
                FixedProvider provider = new FixedProvider(logger);
                return new ContainerParser[]{new TransportStreamParser(1, mediaDefault, offset, provider)};
            // Any kind outside 18 to 22, such as 0, lands here.
            default:
                return new ContainerParser[]{new DefaultStreamParser()};
        }
    }

}
