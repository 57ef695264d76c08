/*
 * One Predicate class whose type, fixed at construction, picks the test. Types 0 and 1 match empty
 * history events or stored AI events. Types 2, 4 and 6 to 9 match media items whose type is not 0,
 * and type 3 matches inspiration records whose image URL does not start with http. Type 5 matches
 * non-empty strings, type 10 matches RetryInterceptor instances, and any other type matches
 * non-null values.
 */
package ai.assistant;

import app.home.HomeViewModel;

import android.text.TextUtils;

import com.dravelio.base.db.bean.InspirationRecord;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;
import com.dravelio.glasses.home.media.MediaActivity;
import com.dravelio.glasses.home.media.MediaSelectViewModel;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.model.db.bean.AIEvent;

import app.http.RetryInterceptor;


import okhttp3.Interceptor;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Shared predicate; the type selects which kind of element is tested.
 */
public final class FilterPredicate implements Predicate {
		public final int type;

		public FilterPredicate(int type) {
				this.type = type;
		}

		@Override
		public final boolean test(Object value) {
				// Always false, so the media cases reduce to item.getType() != 0; for example,
				// item type 0 gives false and item type 2 gives true.
				boolean fallback = false;
				switch (this.type) {
						case 0:
								return ((AiHistoryEvent) value).isEmpty();
						case 1:
								return ((AIEvent) value).isEmpty();
						case 2: {
								MediaItem item = (MediaItem) value;
								AtomicInteger counter = HomeViewModel.instanceCounter;
								return item.getType() != 0 ? true : fallback;
						}
						case 3:
								// Any URL not beginning with http, such as a local path, passes; a
								// null URL throws on startsWith.
								return !((InspirationRecord) value).getImageUrl().startsWith("http");
						case 4: {
								MediaItem item = (MediaItem) value;
								int flag = MediaActivity.DEFAULT_FLAG;
								return item.getType() != 0 ? true : fallback;
						}
						case 5:
								// Null and empty strings both fail, because of TextUtils.isEmpty.
								return !TextUtils.isEmpty((String) value);
						case 6: {
								MediaItem item = (MediaItem) value;
								AtomicInteger counter = MediaSelectViewModel.INSTANCE_COUNTER;
								return item.getType() != 0 ? true : fallback;
						}
						case 7: {
								MediaItem item = (MediaItem) value;
								AtomicInteger counter = MediaViewModel.COUNTER;
								return item.getType() != 0 ? true : fallback;
						}
						case 8: {
								MediaItem item = (MediaItem) value;
								AtomicInteger counter = MediaViewModel.COUNTER;
								return item.getType() != 0 ? true : fallback;
						}
						case 9: {
								MediaItem item = (MediaItem) value;
								AtomicInteger counter = MediaViewModel.COUNTER;
								return item.getType() != 0 ? true : fallback;
						}
						case 10:
								// A null value gives false; a value that is not a
								// Interceptor throws on the cast.
								return (Interceptor) value instanceof RetryInterceptor;
						default:
								return Objects.nonNull(value);
				}
		}
}
