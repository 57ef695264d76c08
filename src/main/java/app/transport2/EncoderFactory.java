/*
 * Transport factory that builds RecordAudioConvertCoordinator encoders, but only for output
 * encodings in the set it was constructed with. Each encoder shares this factory's
 * CallStateDispatcher and TransportRuntime. The input encoding and the Transformer are supplied by
 * the caller on each call.
 */
package app.transport2;

import java.util.Set;

import app.audio.convert.RecordAudioConvertCoordinator;
import app.transport.Encoding;
import app.transport.Transformer;
import app.transport.TransportFactory;

public final class EncoderFactory implements TransportFactory {
    public final Set encodings;
    public final CallStateDispatcher transformer;
    public final TransportRuntime runtime;

    public EncoderFactory(Set encodings, CallStateDispatcher transformer, TransportRuntime runtime) {
        this.encodings = encodings;
        this.transformer = transformer;
        this.runtime = runtime;
    }

    @Override
    public final RecordAudioConvertCoordinator newEncoder(String inputEncoding, Encoding outputEncoding, Transformer transformer) {
        Set set = this.encodings;
        if (set.contains(outputEncoding)) {
            return new RecordAudioConvertCoordinator(this.transformer, inputEncoding, outputEncoding, transformer, this.runtime);
        }
        // Unsupported encodings fail fast, and the message lists the whole supported set so the
        // caller can see what would have been accepted.
        throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", outputEncoding, set));
    }
}
