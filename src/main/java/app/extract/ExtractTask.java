package app.extract;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import app.db.dao.TranscriptionApi;
import app.firmware.ota.ImageFileChecker;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;

/**
 * Takes the Allwinner stabilize worker's result on an io thread (kind 1, the only one): the
 * output the worker reported must be a readable, non-empty file, and its path is the task's
 * result; otherwise the task fails with the reason.
 */
public final class ExtractTask implements Callable<String> {
    public final StabilizeTask task;
    public final String outputPath;

    public ExtractTask(TranscriptionApi callback, StabilizeTask task, String outputPath, int kind) {
        this.task = task;
        this.outputPath = outputPath;
    }

    @Override
    public String call() throws IOException {
        File output = new File(outputPath);
        if (!ImageFileChecker.isReadableFile(output) || output.length() <= 0) {
            throw new IOException("allwinner_worker_output_invalid, taskId=" + task.taskId + ", path=" + outputPath);
        }
        return output.getAbsolutePath();
    }
}
