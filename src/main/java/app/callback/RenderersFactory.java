/*
 * Builds the fixed set of renderers a player uses, in this order: a video renderer, a codec audio
 * renderer backed by an output sink, a text renderer, two metadata renderers, a motion renderer
 * and an image renderer. The video and audio renderers share the one CodecAdapterFactory made in
 * the constructor, and both take the enabled flag. The text and metadata renderers run on the
 * looper of the given handler. Before the audio sink is built, any unset parts of its
 * AudioSinkBuilder are filled in: processor chain, output provider, capabilities and buffer
 * policy.
 */
package app.callback;

import android.content.Context;
import android.os.Handler;

import app.playback.AudioConfig;
import app.playback.AudioOutputProvider;
import app.playback.AudioOutputSink;
import app.playback.AudioSinkBuilder;
import app.playback.BufferSizePolicy;
import app.playback.CodecAudioRenderer;
import app.playback.SilenceSkippingProcessor;
import audio.AudioProcessor;
import audio.SampleFormat;
import audio.SpeedPitchProcessor;
import codec.CodecAdapterFactory;
import device.DeviceCapabilities;
import image.ImageDecoderFactory;
import image.ImageRenderer;
import metadata.MetadataRenderer;
import motion.MotionRenderer;
import processing.OutputProviderBuilder;
import processing.ProcessorChain;
import text.TextRenderer;
import util.Checks;
import video.VideoRenderer;
import video.VideoRendererBuilder;

import java.util.ArrayList;

public final class RenderersFactory {
    public final Context context;
    /**
     * Created once per factory from the context and handed to both the video and the audio
     * renderer, so they share one instance.
     */
    public final CodecAdapterFactory bandwidthMeter;
    /**
     * Passed as the video builder's enableFallback and as the audio renderer's matching
     * constructor argument; false until a caller sets it.
     */
    public boolean enabled;

    public RenderersFactory(Context context) {
        this.context = context;
        this.bandwidthMeter = new CodecAdapterFactory(context);
    }

    /**
     * Returns a new array on each call. The handler must be non-null because its looper is read
     * for the text and metadata renderers, even though the video builder alone would accept a null
     * handler paired with a null listener.
     */
    public final MediaSelection[] createRenderers(Handler handler, MediaScanner videoRendererEventListener,
            MediaScanner audioRendererEventListener, MediaScanner textRendererOutput,
            MediaScanner metadataRendererOutput) {
        ArrayList<MediaSelection> renderersList = new ArrayList<>();

        // Video renderer
        VideoRendererBuilder renderer = new VideoRendererBuilder(context);
        renderer.codecAdapterFactory = bandwidthMeter;
        renderer.allowedJoiningTimeMs = 5000L;
        renderer.enableFallback = enabled;
        renderer.eventHandler = handler;
        renderer.eventListener = videoRendererEventListener;
        renderer.maxDroppedFramesToNotify = 50;
        // A builder may be built only once; setting built after the checks makes any second use
        // fail here.
        Checks.checkState(!renderer.built);
        // Handler and listener must be given together or not at all
        Checks.checkState(renderer.eventHandler == null && renderer.eventListener == null
                || renderer.eventHandler != null && renderer.eventListener != null);
        renderer.built = true;
        renderersList.add(new VideoRenderer(renderer));

        // Audio Renderer
        AudioSinkBuilder audioSink = new AudioSinkBuilder(context);
        // Same one-shot guard as the video builder; the flag is set before the defaults are filled
        // in, so a failure below still leaves the builder marked as used.
        Checks.checkState(!audioSink.built);
        audioSink.built = true;
        if (audioSink.processorChain == null) {
            // Default chain: silence skipping followed by speed/pitch processing
            AudioProcessor[] extraProcessors = new AudioProcessor[0];
            SilenceSkippingProcessor silenceProcessor = new SilenceSkippingProcessor();
            SpeedPitchProcessor speedPitchProcessor = new SpeedPitchProcessor();
            speedPitchProcessor.speed = 1.0F;
            speedPitchProcessor.pitch = 1.0F;
            SampleFormat notSet = SampleFormat.NOT_SET;
            speedPitchProcessor.pendingInputFormat = notSet;
            speedPitchProcessor.pendingOutputFormat = notSet;
            speedPitchProcessor.inputFormat = notSet;
            speedPitchProcessor.outputFormat = notSet;
            speedPitchProcessor.outputBuffer = speedPitchProcessor.buffer = AudioProcessor.EMPTY_BUFFER;
            speedPitchProcessor.pendingOutputSampleRate = -1;
            ProcessorChain chain = new ProcessorChain();
            // Room for any extra processors followed by the two defaults; with zero extras the
            // array is [silence, speedPitch].
            AudioProcessor[] allProcessors = new AudioProcessor[extraProcessors.length + 2];
            chain.processors = allProcessors;
            System.arraycopy(extraProcessors, 0, allProcessors, 0, extraProcessors.length);
            chain.silenceProcessor = silenceProcessor;
            chain.speedPitchProcessor = speedPitchProcessor;
            allProcessors[extraProcessors.length] = silenceProcessor;
            allProcessors[extraProcessors.length + 1] = speedPitchProcessor;
            audioSink.processorChain = chain;
        }
        // Capabilities and buffer policy are defaulted only when no provider was supplied; a
        // supplied provider requires both to be left null, as the else branch checks.
        if (audioSink.outputProvider == null) {
            if (audioSink.capabilities == null) {
                audioSink.capabilities = new DeviceCapabilities(context, 2);
            }
            if (audioSink.bufferSizePolicy == null) {
                audioSink.bufferSizePolicy = BufferSizePolicy.DEFAULT;
            }
            OutputProviderBuilder providerBuilder = new OutputProviderBuilder(context, 1);
            AudioConfig config = context != null ? null : audioSink.config;
            Context providerContext = (Context) providerBuilder.context;
            if (providerContext == null) {
                providerBuilder.config = config;
            }
            DeviceCapabilities capabilities =
                    (DeviceCapabilities) (providerBuilder.capabilities = audioSink.capabilities);
            providerBuilder.bufferSizePolicy = audioSink.bufferSizePolicy;
            if (capabilities == null) {
                providerBuilder.capabilities = new DeviceCapabilities(providerContext, 2);
            }
            audioSink.outputProvider = new AudioOutputProvider(providerBuilder);
        } else {
            Checks.checkState(audioSink.capabilities == null);
            Checks.checkState(audioSink.bufferSizePolicy == null);
        }
        AudioOutputSink sink = new AudioOutputSink(audioSink);
        // Gets the same codec factory and flag as the video renderer, plus the sink just built
        // from the completed builder.
        renderersList.add(new CodecAudioRenderer(context, bandwidthMeter, enabled, handler, audioRendererEventListener, sink));

        // Text Renderer
        renderersList.add(new TextRenderer(textRendererOutput, handler.getLooper()));

        // Metadata renderers
        renderersList.add(new MetadataRenderer(metadataRendererOutput, handler.getLooper()));
        renderersList.add(new MetadataRenderer(metadataRendererOutput, handler.getLooper()));

        renderersList.add(new MotionRenderer());

        ImageDecoderFactory specialFactory = new ImageDecoderFactory(context, 0);
        renderersList.add(new ImageRenderer(specialFactory));

        return renderersList.toArray(new MediaSelection[0]);
    }
}
