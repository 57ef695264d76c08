package media.render;

import media.model.VideoProject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A plain stand-in for the app's video render engine (what composes a VideoProject's clips,
 * transitions, stickers, subtitles and music into an MP4), which this build does not have: every
 * render ends in an IOException, which the video builder reports as a failed build or preview. The
 * file steps around a render (its temporary file, the move over the target, the clean-up) are real.
 */
public final class VideoRenderEngine {
    private VideoRenderEngine() {
    }

    /** The temporary file a render into targetPath writes first. */
    public static File tempFileFor(String targetPath) {
        return new File(targetPath + ".rendering");
    }

    /** Renders the project into output and returns the rendered file's path. */
    public static String render(VideoProject project, File output) throws IOException {
        throw new IOException("video render engine unavailable, output=" + output.getPath());
    }

    /** Renders the project to its own output path (the editor's preview) and returns that path. */
    public static String render(VideoProject project) throws IOException {
        throw new IOException("video render engine unavailable, output=" + project.outputPath);
    }

    /** The rendered file replaces target. */
    public static void moveTo(File rendered, File target) throws IOException {
        Files.move(rendered.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void delete(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
