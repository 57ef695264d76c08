package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import media.model.MediaClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video builder's asset analysis measures a video with FFprobe (the machine's ffprobe). */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    /** A one-second 320x240 H.264 video with a tone, made by the machine's ffmpeg. */
    public static File makeVideo(File file) throws Exception {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15:duration=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    @Test
    public void aVideosSizeCodecAndAudioAreReadByFfprobe() throws Exception {
        File video = makeVideo(File.createTempFile("clip one", ".mp4"));
        List<MediaClip> clips = MediaUtils.analyzeAssets(List.of(video.getPath()));
        MediaClip clip = clips.get(0);
        assertEquals("video", clip.type);
        assertEquals(320, clip.width);
        assertEquals(240, clip.height);
        assertEquals("h264", clip.codec);
        assertTrue(clip.hasAudio);
        assertTrue(clip.durationMs >= 900);
    }
}
