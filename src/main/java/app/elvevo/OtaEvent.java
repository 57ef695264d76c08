package app.elvevo;

/**
 * One step of the glasses OTA state machine, posted to or scheduled on its event thread: the event
 * kind, the OTA run and network generation it belongs to, and what the event carries (the BLE
 * session, a packet, a payload, a result code).
 */
public final class OtaEvent {
    public final int kind;
    public final int run;
    public final int generation;
    public final Object session;
    public final Object packet;
    public final Object payload;
    public final int code;

    public OtaEvent(int kind, int run, int generation, Object session, Object packet, Object payload, int code) {
        this.kind = kind;
        this.run = run;
        this.generation = generation;
        this.session = session;
        this.packet = packet;
        this.payload = payload;
        this.code = code;
    }

    public static OtaEvent of(int kind, int run) {
        return new OtaEvent(kind, run, 0, null, null, null, 0);
    }

    public static OtaEvent withGeneration(int kind, int run, int generation) {
        return new OtaEvent(kind, run, generation, null, null, null, 0);
    }
}
