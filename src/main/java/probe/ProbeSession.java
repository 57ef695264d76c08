package probe;

/** One FFprobe run (ffmpeg-kit's probe session, the SDK's stand-in here); its output is the probe's JSON. */
public final class ProbeSession extends BaseSession {

    public ProbeSession(String[] arguments, int logRedirectionStrategy) {
        super(arguments, logRedirectionStrategy);
    }
}
