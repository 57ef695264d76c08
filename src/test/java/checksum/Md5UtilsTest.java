/*
 * Writes three ASCII bytes to a temporary file and checks Md5Utils.verifyMd5 against several
 * expected digests in one test method. The file is removed when the JVM exits.
 */
package checksum;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A downloaded firmware file is accepted only when its MD5 matches the one given. */
@RunWith(RobolectricTestRunner.class)
public class Md5UtilsTest {

    @Test
    public void verifiesAFileAgainstItsMd5IgnoringCase() throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes(StandardCharsets.US_ASCII));
        }
        // The upper-case digest is accepted, so the comparison does not depend on letter case.
        assertTrue(Md5Utils.verifyMd5(file, "900150983CD24FB0D6963F7D28E17F72"));
        assertFalse(Md5Utils.verifyMd5(file, "00000000000000000000000000000000"));
        assertFalse(Md5Utils.verifyMd5(file, ""));
        // A path with no file behind it yields false rather than an exception, even though the
        // lower-case digest matches the content written above.
        assertFalse(Md5Utils.verifyMd5(new File(file.getPath() + ".missing"), "900150983cd24fb0d6963f7d28e17f72"));
    }
}
