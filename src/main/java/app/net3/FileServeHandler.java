/*
 * Serves one local file over HTTP from an embedded NanoHTTPD server on port 8182, whatever path is
 * requested. serve rejects URIs containing "..", checks that the configured file exists and is
 * readable, and picks a content type from its extension. With no Range header it streams the whole
 * file with 200. With a Range header it hands off to serveRange, which parses one byte range,
 * opens the file at the range start and answers 206 with Content-Range, or answers 416 when the
 * header cannot be used.
 */
package app.net3;

import app.avi.util.CommonHelpers;

import text.StringUtils;

import fi.iki.elonen.NanoHTTPD;

import app.range.ByteRange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileServeHandler extends NanoHTTPD {
    /**
     * The file every request returns. It must be assigned before the server handles requests,
     * since serve reads it before entering its try block.
     */
    public File file;

    public FileServeHandler() {
        super(8182);
    }

    /**
     * Matching is case-sensitive on the name's suffix, so "scan.PDF" falls through to
     * application/octet-stream.
     */
    public static String guessMimeType(String str) {
        if (str.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (str.endsWith(".jpg") || str.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (str.endsWith(".png")) {
            return "image/png";
        }
        return str.endsWith(".txt") ? "text/plain" : "application/octet-stream";
    }

    /**
     * str is the raw Range header and str2 the content type to send. The parsed range is kept as
     * an inclusive start and end. A parse failure, more than one range, or an out-of-bounds value
     * leaves byteRange null and yields 416.
     */
    public static Response serveRange(File file, String str, String str2) throws IOException {
        long length = file.length();
        ByteRange byteRange = null;
        // Only a single "bytes=start-end" range is supported
        if (str.startsWith("bytes=")) {
            String[] strArrSplit = str.substring(6).split(",");
            if (strArrSplit.length <= 1) {
                String strTrim = strArrSplit[0].trim();
                String[] strArrSplit2 = strTrim.split("-");
                if (strArrSplit2.length != 0 && strArrSplit2.length <= 2) {
                    try {
                        long j = 0;
                        // End defaults to the last byte, so an open range such as "bytes=500-" on
                        // a 1000-byte file becomes bytes 500 through 999.
                        long end = length - 1;
                        boolean valid = true;
                        if (strArrSplit2.length == 1) {
                            if (strArrSplit2[0].isEmpty()) {
                                long jParseLong = length - Long.parseLong(strTrim);
                                if (jParseLong >= 0) {
                                    j = jParseLong;
                                }
                            } else {
                                j = Long.parseLong(strArrSplit2[0]);
                                if (j >= length) {
                                    valid = false;
                                }
                            }
                        } else {
                            long jParseLong2 = Long.parseLong(strArrSplit2[0]);
                            long jParseLong3 = Long.parseLong(strArrSplit2[1]);
                            // Both bounds must lie inside the file and be in order. On a 1000-byte
                            // file "bytes=100-199" passes, while "bytes=900-1000" and
                            // "bytes=300-200" are rejected.
                            if (jParseLong2 >= 0 && jParseLong3 < length && jParseLong2 <= jParseLong3) {
                                end = jParseLong3;
                                j = jParseLong2;
                            } else {
                                valid = false;
                            }
                        }
                        if (valid) {
                            ByteRange byteRange2 = new ByteRange();
                            byteRange2.start = j;
                            byteRange2.end = end;
                            byteRange = byteRange2;
                        }
                    } catch (NumberFormatException unused) {
                    }
                }
            }
        }
        if (byteRange == null) {
            return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "Invalid Range");
        }
        long j3 = byteRange.end;
        long j4 = byteRange.start;
        // Both ends are inclusive, so the range 100-199 sends 100 bytes.
        long j5 = (j3 - j4) + 1;
        FileInputStream fileInputStream = new FileInputStream(file);
        // Positions the stream at the range start, and the fixed-length response then sends only
        // j5 bytes from there.
        fileInputStream.skip(j4);
        Response httpResponse = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, str2, fileInputStream, j5);
        // The Content-Range value is assembled from the start wrapped by StringUtils, then the
        // end, a "/" and the total file length.
        StringBuilder sbWrap = StringUtils.wrap(j4, "bytes ", "-");
        sbWrap.append(j3);
        sbWrap.append("/");
        sbWrap.append(length);
        String string = sbWrap.toString();
        httpResponse.addHeader("Content-Range", string);
        httpResponse.addHeader("Accept-Ranges", "bytes");
        httpResponse.addHeader("Content-Length", String.valueOf(j5));
        return httpResponse;
    }

    @Override
    public final Response serve(IHTTPSession httpRequest) {
        String str = httpRequest.getUri();
        CommonHelpers.logVerbose("Request for: " + str);
        // Only the URI text is checked. Any other URI still returns the configured file.
        if (str.contains("..")) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
        }
        File file = this.file;
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "File not found");
        }
        try {
            String strGuessMimeType = guessMimeType(file.getName());
            // The header is looked up by its lowercase name, as NanoHTTPD stores header keys in
            // lowercase.
            String str2 = httpRequest.getHeaders().get("range");
            CommonHelpers.logVerbose("rangeHeader: " + str2);
            if (str2 != null) {
                return serveRange(file, str2, strGuessMimeType);
            }
            Response.Status httpStatus = Response.Status.OK;
            FileInputStream fileInputStream = new FileInputStream(file);
            long length = file.length();
            Response httpResponse = newFixedLengthResponse(httpStatus, strGuessMimeType, fileInputStream, length);
            httpResponse.addHeader("content-length", String.valueOf(file.length()));
            return httpResponse;
        } catch (Exception e) {
            CommonHelpers.logVerbose("Error serving file: " + e.getMessage());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Internal Server Error");
        }
    }
}
