/*
 * Turns an HTTP response's headers into a cache entry with soft and hard expiry times, and reads
 * the body's charset. Cache-Control wins over Expires when present; otherwise Expires counts
 * relative to the server's Date. parseHttpDate converts the date headers to epoch milliseconds and
 * yields 0 on an unparsable value. A missing header also becomes 0, and both lifetime branches
 * treat 0 as "no date".
 */
package app.util4

import android.util.Log
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import network.CacheEntry
import network.RequestLog
import network.ServerResponse

/**
 * Volley's own HttpHeaderParser (parseCacheHeaders, parseCharset, parseDateAsEpoch), which R8
 * merged into ImageCropUtil. Volley serves it; nothing in the app calls it, so this file stays out
 * of the build (build/excluded.txt).
 */
fun parseCacheHeaders(response: ServerResponse): CacheEntry? {
    val now = System.currentTimeMillis()
    val headers = response.headers ?: return null
    val dateHeader = headers["Date"]
    // A missing Date leaves 0, which later makes the Expires branch give 0 (already stale).
    val serverDate = if (dateHeader != null) parseHttpDate(dateHeader) else 0L
    val cacheControl = headers["Cache-Control"]
    var hasCacheControl = false
    var mustRevalidate = false
    var maxAge = 0L
    var staleWhileRevalidate = 0L
    if (cacheControl != null) {
        val tokens = cacheControl.split(",")
        for (token in tokens) {
            val directive = token.trim { it <= ' ' }
            // no-cache or no-store anywhere in the list returns null, even after other directives
            // were read.
            if (directive == "no-cache" || directive == "no-store") {
                return null
            }
            if (directive.startsWith("max-age=")) {
                try {
                    // The offset 8 skips "max-age=", so "max-age=60" gives 60 seconds.
                    maxAge = directive.substring(8).toLong()
                } catch (e: Exception) {
                    // an unparsable value leaves the previous one
                }
            } else if (directive.startsWith("stale-while-revalidate=")) {
                try {
                    staleWhileRevalidate = directive.substring(23).toLong()
                } catch (e: Exception) {
                    // an unparsable value leaves the previous one
                }
            } else if (directive == "must-revalidate" || directive == "proxy-revalidate") {
                mustRevalidate = true
            }
        }
        // A Cache-Control header without max-age still takes this branch, so maxAge 0 makes the
        // entry stale at once.
        hasCacheControl = true
    }
    val expiresHeader = headers["Expires"]
    val serverExpires = if (expiresHeader != null) parseHttpDate(expiresHeader) else 0L
    val lastModifiedHeader = headers["Last-Modified"]
    val lastModified = if (lastModifiedHeader != null) parseHttpDate(lastModifiedHeader) else 0L
    val etag = headers["ETag"]
    val softExpire: Long
    val finalExpire: Long
    if (hasCacheControl) {
        softExpire = maxAge * 1000L + now
        // Example: now N, max-age 60, stale-while-revalidate 30 gives soft N+60000 and hard
        // N+90000; must-revalidate drops the grace, so hard is N+60000.
        finalExpire = if (mustRevalidate) softExpire else staleWhileRevalidate * 1000L + softExpire
    } else {
        // Expires minus Date is added to the local clock, so skew between server and phone cancels
        // out: Date 1000 and Expires 61000 give now+60000.
        softExpire = if (serverDate > 0L && serverExpires >= serverDate) {
            serverExpires - serverDate + now
        } else {
            0L
        }
        finalExpire = softExpire
    }
    val entry = CacheEntry()
    entry.data = response.data
    entry.etag = etag
    entry.softTtl = softExpire
    entry.ttl = finalExpire
    entry.serverDate = serverDate
    entry.lastModified = lastModified
    entry.responseHeaders = headers
    entry.allResponseHeaders = response.allHeaders
    return entry
}

fun parseCharset(headers: Map<String, String>?): String {
    if (headers != null) {
        val contentType = headers["Content-Type"]
        if (contentType != null) {
            val split = contentType.split(";")
            // Index 0 is the media type, so "text/html; charset=ISO-8859-1" returns "ISO-8859-1".
            for (i in 1 until split.size) {
                val split2 = split[i].trim { it <= ' ' }.split("=").dropLastWhile { it.isEmpty() }
                if (split2.size == 2 && split2[0] == "charset") {
                    return split2[1]
                }
            }
        }
    }
    return "utf-8"
}

fun parseHttpDate(dateStr: String): Long {
    return try {
        // A new format per call, since a SimpleDateFormat holds parse state and may not be shared
        // across threads.
        val dateFormat: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"))
        dateFormat.parse(dateStr).getTime()
    } catch (e: ParseException) {
        // "0" and "-1" log only at debug level; any other bad date logs an error.
        if ("0" != dateStr && "-1" != dateStr) {
            Log.e("Volley", RequestLog.buildMessage("Unable to parse dateStr: %s, falling back to 0", dateStr), e)
        } else {
            RequestLog.debug("Unable to parse dateStr: %s, falling back to 0", dateStr)
        }
        0L
    }
}
