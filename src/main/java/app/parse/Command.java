/*
 * Holds one request's reply rules: its opcode, the status codes it accepts, and an optional parser
 * and handler for the payload. The timeout is always 5000 ms.
 */
package app.parse;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Command {
    public final int opcode;
    public final Set<Integer> acceptedStatuses;
    public final PayloadParser parser;
    public final ResponseHandler handler;


    public Command(int opcode, HashSet<Integer> options, PayloadParser parser, ResponseHandler handler) {
        this.opcode = opcode;
        // The given set is copied before wrapping, so later changes to the caller's set never
        // reach this command.
        this.acceptedStatuses = Collections.unmodifiableSet(new HashSet<>(options));
        this.parser = parser;
        this.handler = handler;
    }

    public ResponseHandler getHandler() {
        return handler;
    }

    public int getOpcode() {
        return opcode;
    }

    public PayloadParser getParser() {
        return parser;
    }

    public long getTimeoutMs() {
        return 5000L;
    }

}
