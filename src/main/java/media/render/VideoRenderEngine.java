package media.render;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import media.ffmpeg.Job;
import media.model.EncodeConfig;
import media.model.RenderSegment;
import media.model.VideoProject;
import media.runtime.ColorStops;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The video builder's render engine: composes a VideoProject into an MP4 with one FFmpeg run. Each
 * segment (a still image shown for its duration, or a video from its start for its duration) gets
 * its own filter and the output's frame rate, the segments are joined in order, the project's
 * filter chain runs over the result, and the background music, when the plan has one, plays at
 * its volume under it; H.264 at the template's quality. A tagged plan (the editor's preview)
 * renders from its prepared material, the file its tag names, whose segments are already joined.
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
        EncodeConfig encode = project.encodeConfig;
        String fps = String.valueOf(encode.fps);
        List<String> args = new ArrayList<>(List.of("-y"));
        StringBuilder graph = new StringBuilder();
        int inputs;
        if (project.tag != null && new File(project.tag).isFile()) {
            args.addAll(List.of("-i", project.tag));
            graph.append("[0:v]");
            inputs = 1;
        } else {
            inputs = project.segments.size();
            if (inputs == 0) {
                throw new IOException("render plan has no segments, output=" + output.getPath());
            }
            for (int i = 0; i < inputs; i++) {
                RenderSegment segment = project.segments.get(i);
                if (segment.isImage) {
                    args.addAll(List.of("-loop", "1", "-framerate", fps));
                } else {
                    args.addAll(List.of("-ss", String.valueOf(segment.start)));
                }
                args.addAll(List.of("-t", String.valueOf(segment.duration), "-i", segment.path));
                graph.append('[').append(i).append(":v]").append(segment.filter).append(",fps=").append(fps).append(",format=yuv420p[s").append(i).append("];");
            }
            for (int i = 0; i < inputs; i++) {
                graph.append("[s").append(i).append(']');
            }
            graph.append("concat=n=").append(inputs).append(":v=1:a=0,");
        }
        graph.append(project.filterChain).append("[v]");
        boolean music = project.bgmPath != null && new File(project.bgmPath).isFile();
        if (music) {
            args.addAll(List.of("-stream_loop", "-1", "-t", String.valueOf(project.totalDuration), "-i", project.bgmPath));
            graph.append(";[").append(inputs).append(":a]volume=").append(project.audio.scale).append("[a]");
        }
        args.addAll(List.of("-filter_complex", graph.toString(), "-map", "[v]"));
        if (music) {
            args.addAll(List.of("-map", "[a]", "-c:a", "aac", "-b:a", encode.audioBitrate, "-shortest"));
        }
        args.addAll(List.of("-c:v", "libx264", "-crf", encode.videoQuality, "-maxrate", encode.maxBitrate, "-bufsize", encode.maxBitrate,
                "-pix_fmt", "yuv420p", "-r", fps, "-movflags", "+faststart", "-f", "mp4", output.getAbsolutePath()));
        Job job = new Job(args.toArray(new String[0]), null, FFmpegKitConfig.i);
        FFmpegKitConfig.b(job);
        if (!ColorStops.isEmpty(job.result) || !output.isFile()) {
            String log = job.getOutput();
            throw new IOException("video render failed, rc=" + job.result + ", output=" + output.getPath() + ", ffmpeg: "
                    + log.substring(Math.max(0, log.length() - 500)));
        }
        return output.getAbsolutePath();
    }

    /** Renders the project to its own output path (the editor's preview) and returns that path. */
    public static String render(VideoProject project) throws IOException {
        return render(project, new File(project.outputPath));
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
