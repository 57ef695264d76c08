package app.p2p;



/**
 * An immutable view of the address session: SSID, password, generation, active flag and binding
 * mode. The page-by-page packet reader R8 merged into it is media3's OggPacket and stays in
 * SessionSnapshotLibraryInternals.java, out of the build.
 */
public final class SessionSnapshot {
    public final Object pendingSsid;
    public final Object payload;
    public int generation;
    public boolean active;
    public int bindingMode;

    public SessionSnapshot(String ssid, String password, int gen, boolean active, int mode) {
        this.generation = gen;
        this.active = active;
        this.bindingMode = mode;
        this.pendingSsid = ssid;
        this.payload = password;
    }

}
