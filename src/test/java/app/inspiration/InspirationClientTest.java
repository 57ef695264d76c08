package app.inspiration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dravelio.glasses.home.media.inspiration.bean.InspirationResultInfo;

import app.task.AiRuntime;
import inspiration.server.StyleTransferServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inspiration task: two photos go to the style-transfer server and its result comes back. */
@RunWith(RobolectricTestRunner.class)
public class InspirationClientTest {

    private static File photo(String source) throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source + "=size=320x240",
                "-frames:v", "1", photo.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return photo;
    }

    @Test
    public void twoPhotosMakeATaskWhoseResultComesBack() throws Exception {
        StyleTransferServer server = new StyleTransferServer().begin();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        try {
            InspirationClient client = InspirationClient.getInstance();
            String taskId = client.createTask(List.of(photo("testsrc").getPath(), photo("smptebars").getPath()));
            assertNotNull(taskId);
            InspirationResultInfo result = client.pollTaskResult(client.getGeneration(), taskId);
            assertEquals("completed", result.data.status);
            assertNotNull(result.data.resultImageUrl);
            // The result is made from both photos: side by side at 480 pixels high.
            assertEquals(1280, javax.imageio.ImageIO.read(new java.net.URL(result.data.resultImageUrl)).getWidth());
        } finally {
            AiRuntime.controller.config.baseUrlOverride = null;
            server.stop();
        }
    }
}
