package com.dravelio.glasses.start;

import ai.server.AiServer;
import device.server.DeviceServer;
import fi.iki.elonen.NanoHTTPD;
import inspiration.server.StyleTransferServer;
import license.server.ActivationServer;
import live.server.LiveServer;
import routes.server.RoutesServer;
import transcription.server.TranscriptionServer;
import translation.server.TranslationServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's servers for the start: the stand-ins of stubs/, each started on this machine, behind
 * one address (the app has one server address, AiConfig.baseUrlOverride). The translation
 * stand-in takes the connection (it upgrades its speech socket); every other request goes to the
 * first stand-in that knows its path. The licence server keeps an address of its own.
 */
final class StandInServers extends TranslationServer {
    final DeviceServer device = new DeviceServer(0);
    final AiServer ai = new AiServer();
    final TranscriptionServer transcription = new TranscriptionServer();
    final LiveServer live = new LiveServer(0);
    final StyleTransferServer style = new StyleTransferServer();
    final ActivationServer licence = new ActivationServer(0);
    /** The Routes API server, at the route host setting's address (GoogleRouteProvider.baseUrl). */
    final RoutesServer routes = new RoutesServer(0);
    final List<NanoHTTPD> others = new ArrayList<>();

    StandInServers() {
        super(0);
    }

    StandInServers startAll() throws IOException {
        device.begin();
        ai.begin();
        transcription.begin();
        live.begin();
        style.begin();
        licence.begin();
        routes.begin();
        others.add(device);
        // The transcription and style-transfer stand-ins before the AI's, which reads every POST's body.
        others.add(transcription);
        others.add(style);
        others.add(ai);
        others.add(live);
        // No read timeout: the phone's kept-alive connections and its talk socket stay open between requests, as a server's do.
        start(0, true);
        return this;
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        Response response = super.serveHttp(session);
        for (NanoHTTPD server : others) {
            if (response.getStatus() != Response.Status.NOT_FOUND) break;
            response = server.serve(session);
        }
        return response;
    }

    void stopAll() {
        for (NanoHTTPD server : others) server.stop();
        licence.stop();
        routes.stop();
        stop();
    }
}
