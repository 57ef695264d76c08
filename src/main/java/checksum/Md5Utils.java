/*
 * Computes a file's MD5 as a lowercase hex string and checks it against an expected value. Both
 * methods share the single static MessageDigest created in the static block. computeMd5 resets it,
 * streams the file through it in 1024-byte chunks and formats the digest bytes as two hex
 * characters each.
 */
package checksum;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description: MD5校验工具
 */
public abstract class Md5Utils {
    /**
     * Stays null if getInstance throws, because the exception is only printed.
     */
    public static MessageDigest digest = null;
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验文件MD5
     *
     * @param file 文件
     * @param md5  MD5
     * @return true-校验通过
     */
    public static boolean verifyMd5(File file, String md5) {
        // A null or empty expected value, or a missing file, returns false without reading
        // anything.
        if (TextUtils.isEmpty(md5) || !file.exists()) {
            return false;
        }

        String calculatedMd5 = null;
        try {
            calculatedMd5 = computeMd5(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read failure leaves calculatedMd5 null and yields false. Case is ignored, so an
        // upper-case expected value still matches.
        return calculatedMd5 != null && TextUtils.equals(md5.toLowerCase(), calculatedMd5.toLowerCase());
    }

    /**
     * 获取文件的MD5
     *
     * @param file 文件
     * @return MD5
     * @throws IOException 异常
     */
    public static String computeMd5(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        // Clears any partial state that an earlier call, failing mid-read, left in the shared
        // digest.
        digest.reset();
        try {
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        byte[] bytes = digest.digest();
        int n = bytes.length;
        StringBuffer sb = new StringBuffer(2 * n);
        for (int i = 0; i < n; i++) {
            byte b = bytes[i];
            // Masking with an int before shifting avoids sign extension. For example, byte 0xAF
            // (-81) gives index 10 ('a') and index 15 ('f').
            char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
            char c1 = HEX_DIGITS[b & 0xf];
            sb.append(c0);
            sb.append(c1);
        }
        return sb.toString();
    }
}
