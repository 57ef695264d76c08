package app.db.dao;

import androidx.media3.common.Format;
import gallalin.GallaLinChangeListener;
import app.diagnostics.Diagnostics;
import app.dispatch.TaskDispatcher;
import app.emoji.EmojiGlyph;
import app.emoji.EmojiMarkSpan;
import app.emoji.EmojiNode;
import app.emoji.GlyphChecker;
import app.emoji.MatchCallback;
import app.emoji.MatchCollector;
import app.flatbuf.FlatTable;
import app.format.FormatBuilder;
import app.format.MimeTypes;
import app.graphics.GraphicsLevel;
import app.graphics.PaintGlyphs;
import app.log.AppLog;
import app.matcher.SequenceMatcher;
import app.media.BitReader;
import app.media.MediaUtil;
import app.media.TimestampAligner;
import app.model.tagged.TaggedValue;
import app.output.OutputSink;
import app.output.Response;
import app.reader.AudioSinkListener;
import app.reader.TrackIdSource;
import app.task.TimedFlag;
import app.text.StringUtils;
import app.threading.ThreadGuard;
import audio.AudioQueuePlayer;
import tts.TtsCallback;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import androidx.navigation.internal.FileMediaItemMapper;
import com.google.android.gms.internal.measurement.b_2;
import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.DialogueSessionRecord;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;

/**
 * Library code that R8 merged into {@link CalendarTtsHelper}: a cloneable list holder, Crashlytics'
 * HttpGetRequest (query building, headers, GET), media3's ID3/metadata sample reader and emoji2's
 * EmojiProcessor (span checks, emoji search, span deletion on key). Those libraries hold them;
 * nothing in the app calls them, so this file stays out of the build (build/excluded.txt).
 */
final class CalendarTtsHelperLibraryInternals implements AudioSinkListener {
   int kind;
   Object first;
   Object second;
   Object third;

   /**
    * Kind 5 starts with two fresh b_2 values and an empty list; clone() deep-copies this layout.
    */
   CalendarTtsHelperLibraryInternals() {
      this.kind = 5;
      this.first = new b_2("", 0L, null);
      this.second = new b_2("", 0L, null);
      this.third = new ArrayList();
   }

   /**
    * first keeps the given object, while second starts as its clone.
    */
   CalendarTtsHelperLibraryInternals(b_2 current) {
      this.kind = 5;
      this.first = current;
      this.second = current.clone();
      this.third = new ArrayList();
   }

   /**
    * Kind 3: first is the base URL and second the query parameters. third holds the request
    * headers, filled by putParam and sent by httpGet.
    */
   CalendarTtsHelperLibraryInternals(String url, HashMap queryParams) {
      this.kind = 3;
      this.first = url;
      this.second = queryParams;
      this.third = new HashMap();
   }

   /**
    * Kind 9: the format describes samples of the given MIME type carried in an MPEG transport
    * stream. onSampleBuffer replaces it when the time offset changes.
    */
   CalendarTtsHelperLibraryInternals(String mimeType) {
      this.kind = 9;
      FormatBuilder builder = new FormatBuilder();
      builder.containerType = MimeTypes.normalize("video/mp2t");
      builder.sampleType = MimeTypes.normalize(mimeType);
      this.first = builder.build();
   }

   /**
    * Kind 7. second must be set before the loop because findEmoji reads its root node.
    */
   CalendarTtsHelperLibraryInternals(BatchCallback callback, FileMediaItemMapper source, GlyphChecker checker, Set sequences) {
      this.kind = 7;
      this.first = source;
      this.second = callback;
      this.third = checker;
      if (!sequences.isEmpty()) {
         Iterator iterator = sequences.iterator();

         while(iterator.hasNext()) {
            // Each set entry is an array of code points. It is turned into a string and run
            // through findEmoji with replaceAll set, so checkEmojiSpan is not consulted. An empty
            // set skips this loop.
            int[] codePoints = (int[])iterator.next();
            String sequence = new String(codePoints, 0, codePoints.length);
            MatchCollector collector = new MatchCollector(sequence);
            findEmoji(sequence, 0, sequence.length(), 1, true, collector);
         }
      }

   }

   /**
    * params must hold at least one entry, because next() is called before any hasNext() check.
    * Keys are appended unencoded. Values are URL-encoded as UTF-8, and null values become empty.
    */
   public static String appendQuery(String url, HashMap params) throws UnsupportedEncodingException {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = params.entrySet().iterator();
      Map.Entry entry = (Map.Entry)iterator.next();
      builder.append((String)entry.getKey());
      builder.append("=");
      String value;
      if (entry.getValue() != null) {
         value = URLEncoder.encode((String)entry.getValue(), "UTF-8");
      } else {
         value = "";
      }

      builder.append(value);

      // HashMap iteration order is unspecified, so the parameter order in the result can vary.
      while(iterator.hasNext()) {
         entry = (Map.Entry)iterator.next();
         builder.append("&");
         builder.append((String)entry.getKey());
         builder.append("=");
         if (entry.getValue() != null) {
            value = URLEncoder.encode((String)entry.getValue(), "UTF-8");
         } else {
            value = "";
         }

         builder.append(value);
      }

      String query = builder.toString();
      String result;
      if (query.isEmpty()) {
         result = url;
      } else if (url.contains("?")) {
         if (!url.endsWith("&")) {
            query = '&' + query;
         }

         result = StringUtils.concat(url, query);
      } else {
         // Without a '?', "/p" with {k: "v"} gives "/p?k=v".
         result = StringUtils.concatAll(url, "?", query);
      }

      return result;
   }

   /**
    * Deletes a whole EmojiMarkSpan as one unit instead of a single character. Returns true only
    * when it deleted a span.
    */
   public static boolean deleteSpanOnKey(Editable editable, KeyEvent event, boolean forwardDelete) {
      if (KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
         int selectionStart = Selection.getSelectionStart(editable);
         int selectionEnd = Selection.getSelectionEnd(editable);
         // Only a collapsed cursor qualifies; a selection range falls through and returns false.
         if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
            EmojiMarkSpan[] spans = editable.getSpans(selectionStart, selectionEnd, EmojiMarkSpan.class);
            if (spans != null && spans.length > 0) {
               for (EmojiMarkSpan span : spans) {
                  int spanStart = editable.getSpanStart(span);
                  int spanEnd = editable.getSpanEnd(span);
                  // Forward delete at the span start, backspace at the span end, or a cursor
                  // strictly inside removes the span. For example, span [3,5) with the cursor at 5
                  // and backspace deletes chars 3 and 4.
                  if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart || selectionStart > spanStart && selectionStart < spanEnd) {
                     editable.delete(spanStart, spanEnd);
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Each buffer becomes one sample of data.remaining() bytes. Buffers that arrive while either
    * the time or the offset is unset are dropped.
    */
   @Override
   public void onSampleBuffer(BitReader data) {
      String info = MediaUtil.INFO;
      // -9223372036854775807L marks an unset time
      TimestampAligner aligner = (TimestampAligner)this.second;
      long timeUs;
      synchronized(aligner) {
         long lastTimestamp = aligner.lastTimestamp;
         // With no previous timestamp the aligner's first timestamp is used; otherwise the last
         // one is shifted by the offset.
         timeUs = lastTimestamp != -9223372036854775807L ? lastTimestamp + aligner.offset : aligner.firstTimestamp();
      }

      TimestampAligner offsetSource = (TimestampAligner)this.second;
      long offset;
      synchronized(offsetSource) {
         offset = offsetSource.offset;
      }

      if (timeUs != -9223372036854775807L && offset != -9223372036854775807L) {
         Format format = (Format)this.first;
         // A changed offset is published as a new format before the sample is written, so the
         // track sees the format that applies to it.
         if (offset != format.subsampleOffsetUs) {
            FormatBuilder builder = format.buildUpon();
            builder.setSubsampleOffsetUs(offset);
            Format updated = builder.build();
            this.first = updated;
            ((Response)this.third).format(updated);
         }

         int size = data.remaining();
         ((Response)this.third).sampleData(size, data);
         ((Response)this.third).sampleMetadata(timeUs, 1, size, 0, null);
      }
   }

   /**
    * Must run before onSampleBuffer, which reads the aligner from second and the track from third.
    */
   @Override
   public void initialize(TimestampAligner aligner, OutputSink output, TrackIdSource idSource) {
      this.second = aligner;
      idSource.nextId();
      idSource.ensureReady();
      Response track = output.track(idSource.trackId, 5);
      this.third = track;
      // The track receives the initial format at once, before any sample.
      track.format((Format)this.first);
   }

   /**
    * Kind 5 clones the first value and each b_2 in the list, so the copy shares none of them.
    * Other kinds get Object's field-by-field copy.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      Object copy;
      switch(this.kind) {
         case 5:
            CalendarTtsHelper helper = new CalendarTtsHelper(((b_2)this.first).clone());
            Iterator iterator = ((ArrayList)this.third).iterator();

            while(iterator.hasNext()) {
               Object item = iterator.next();
               b_2 entry = (b_2)item;
               ((ArrayList)helper.third).add(entry.clone());
            }

            copy = helper;
            break;
         default:
            copy = super.clone();
      }

      return copy;
   }

   /**
    * Performs the GET synchronously on the calling thread.
    */
   public TaggedValue httpGet() throws IOException {
      ThreadGuard.checkThread();
      HttpsURLConnection connection = null;
      InputStream stream = null;
      String body = null;
      int responseCode;

      try {
         String url = appendQuery((String)this.first, (HashMap)this.second);
         String message = "GET Request URL: " + url;
         // Level 2 is Log.VERBOSE, so the URL is logged only when verbose logging is enabled for
         // that tag.
         if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
         }

         connection = (HttpsURLConnection)(new URL(url)).openConnection();
         // Read and connect timeouts are 10 s each.
         connection.setReadTimeout(10000);
         connection.setConnectTimeout(10000);
         connection.setRequestMethod("GET");
         Iterator iterator = ((HashMap)this.third).entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry header = (Map.Entry)iterator.next();
            connection.addRequestProperty((String)header.getKey(), (String)header.getValue());
         }

         connection.connect();
         responseCode = connection.getResponseCode();
         // For HTTP error codes getInputStream throws, so such responses surface as IOException
         // rather than in the returned value.
         stream = connection.getInputStream();
         if (stream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            char[] buffer = new char[8192];
            StringBuilder builder = new StringBuilder();

            while(true) {
               int read = reader.read(buffer);
               if (read == -1) {
                  break;
               }

               builder.append(buffer, 0, read);
            }

            body = builder.toString();
         }
      } finally {
         // The stream is closed and the connection dropped even when reading fails.
         if (stream != null) {
            stream.close();
         }

         if (connection != null) {
            connection.disconnect();
         }
      }

      return new TaggedValue(responseCode, body);
   }

   /**
    * Reports whether the paint in third can draw the glyph's sequence. The answer is cached in the
    * glyph's flags, so the paint is queried once per glyph.
    */
   public boolean checkEmojiSpan(CharSequence text, int start, int end, EmojiGlyph glyph) {
      // low two flag bits: 0 = not yet checked, 1 = not drawable, 2 = drawable
      if ((glyph.flags & 3) == 0) {
         GlyphChecker checker = (GlyphChecker)this.third;
         FlatTable table = glyph.metadata();
         int fieldOffset = table.offsetOf(8);
         if (fieldOffset != 0) {
            ((ByteBuffer)table.buffer).getShort(fieldOffset + table.position);
         }

         // One builder per thread is reused; setLength(0) drops what the previous call left in it.
         ThreadLocal builderHolder = GlyphChecker.BUILDER;
         if (builderHolder.get() == null) {
            builderHolder.set(new StringBuilder());
         }

         StringBuilder builder = (StringBuilder)builderHolder.get();
         builder.setLength(0);

         while(start < end) {
            builder.append(text.charAt(start));
            ++start;
         }

         TextPaint paint = checker.paint;
         String sequence = builder.toString();
         int level = GraphicsLevel.level;
         boolean hasGlyph = PaintGlyphs.hasGlyph(paint, sequence);
         // Bit 4 is preserved while the low two bits are replaced.
         int keptFlags = glyph.flags & 4;
         glyph.flags = hasGlyph ? keptFlags | 2 : keptFlags | 1;
      }

      return (glyph.flags & 3) == 2;
   }

   /**
    * The entry goes to the header map in third, which httpGet sends as request headers, not as
    * query parameters.
    */
   public void putParam(String key, String value) {
      ((HashMap)this.third).put(key, value);
   }

   /**
    * Walks the emoji trie from index up to end and calls callback for each matched sequence. It
    * stops once maxMatches is reached or onMatch returns false. index must be below text.length(),
    * because its code point is read before any bounds check.
    */
   public Object findEmoji(CharSequence text, int index, int end, int maxMatches, boolean replaceAll, MatchCallback callback) {
      SequenceMatcher matcher = new SequenceMatcher((EmojiNode)((BatchCallback)this.second).rootNode);
      int codePoint = Character.codePointAt(text, index);
      boolean keepGoing = true;
      int matches = 0;

      // start marks where the current candidate sequence begins; each continue outer restarts from
      // the current index.
      outer:
      while(true) {
         int start = index;

         while(index < end && matches < maxMatches && keepGoing) {
            SparseArray children = ((EmojiNode)matcher.current).children;
            EmojiNode node;
            if (children == null) {
               node = null;
            } else {
               node = (EmojiNode)children.get(codePoint);
            }

            // 1 = no match, restart after the first code point; 2 = keep walking; 3 = sequence matched
            byte action;
            // Outside a sequence, a code point with no child restarts the search, while a child
            // starts a new walk at depth 1.
            if (matcher.state != 2) {
               if (node == null) {
                  matcher.reset();
                  action = 1;
               } else {
                  matcher.state = 2;
                  matcher.current = node;
                  matcher.depth = 1;
                  action = 2;
               }
            } else if (node != null) {
               matcher.current = node;
               ++matcher.depth;
               action = 2;
            } else if (codePoint == '\ufe0e') {
               matcher.reset();
               action = 1;
            } else if (codePoint == '\ufe0f') {
               action = 2;
            } else if (((EmojiNode)matcher.current).glyph != null) {
               // A sequence of one code point counts only if acceptsSingleCodePoint allows it.
               if (matcher.depth == 1) {
                  if (!matcher.acceptsSingleCodePoint()) {
                     matcher.reset();
                     action = 1;
                  } else {
                     matcher.matched = (EmojiNode)matcher.current;
                     matcher.reset();
                     action = 3;
                  }
               } else {
                  matcher.matched = (EmojiNode)matcher.current;
                  matcher.reset();
                  action = 3;
               }
            } else {
               matcher.reset();
               action = 1;
            }

            matcher.lastCodePoint = codePoint;
            switch(action) {
            case 1:
               // On no match the search resumes one code point after start, not after index, so
               // overlapping candidates are still tried.
               index = Character.charCount(Character.codePointAt(text, start)) + start;
               if (index < end) {
                  codePoint = Character.codePointAt(text, index);
               }
               continue outer;
            case 2:
               index += Character.charCount(codePoint);
               if (index < end) {
                  codePoint = Character.codePointAt(text, index);
               }
               break;
            case 3:
               // index is not advanced here, so the code point that ended the match is examined
               // again as the start of the next sequence. Without replaceAll, only sequences the
               // paint cannot draw are reported.
               if (replaceAll || !this.checkEmojiSpan(text, start, index, ((EmojiNode)matcher.matched).glyph)) {
                  keepGoing = callback.onMatch(text, start, index, ((EmojiNode)matcher.matched).glyph);
                  ++matches;
               }
               continue outer;
            }
         }

         // A sequence still open at the end of the input is reported here under the same rules as
         // action 3. Its onMatch result is ignored because the walk is over.
         if (matcher.state == 2 && ((EmojiNode)matcher.current).glyph != null && (matcher.depth > 1 || matcher.acceptsSingleCodePoint()) && matches < maxMatches && keepGoing && (replaceAll || !this.checkEmojiSpan(text, start, index, ((EmojiNode)matcher.current).glyph))) {
            callback.onMatch(text, start, index, ((EmojiNode)matcher.current).glyph);
         }

         return callback.getResult();
      }
   }
}
