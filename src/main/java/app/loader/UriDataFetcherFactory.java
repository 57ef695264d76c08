/*
 * Declares how a Uri is turned into a data fetcher.
 */
package app.loader;

import android.net.Uri;

public interface UriDataFetcherFactory {
    com.bumptech.glide.load.data.e_2 openFetcher(Uri uri);
}
