/*
 * Holds the result of a file upload: the stored name, the original name, the size in bytes and the
 * URL for access. It is a plain getter/setter holder marked @Keep so its members survive
 * shrinking.
 */
package com.dravelio.glasses.ai.vision;

import androidx.annotation.Keep;

@Keep
public class FileUploadResultInfo {

    /**
     * 文件名
     */
    private String filename;
    /**
     * 原始文件名
     */
    private String original_filename;
    /**
     * 文件大小(字节)
     */
    private int size;
    /**
     * 文件访问路径
     */
    private String url;

    public String getFilename() {
        return filename;
    }

    public String getOriginal_filename() {
        return original_filename;
    }

    /**
     * int caps the size at Integer.MAX_VALUE bytes, about 2 GB.
     */
    public int getSize() {
        return size;
    }

    /**
     * The URL where the uploaded file can be reached, as returned by the upload.
     */
    public String getUrl() {
        return url;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setOriginal_filename(String original_filename) {
        this.original_filename = original_filename;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
