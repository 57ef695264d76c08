// Stand-in for Google Places (com.google.android.libraries.places, not served by any registry): a text search: the query, the fields wanted,
// how many results, the ranking and an optional circle to prefer.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class SearchByTextRequest {
    public enum RankPreference { DISTANCE, RELEVANCE }

    final String textQuery;
    /**
     * The requested fields are kept, but the stub's client never reads them, so each returned
     * Place has its id, name, address and position filled; Places fills only the fields asked for.
     */
    final List<Place.Field> fields;
    final int maxResultCount;
    final RankPreference rankPreference;
    final CircularBounds locationBias;

    private SearchByTextRequest(Builder builder) {
        this.textQuery = builder.textQuery;
        this.fields = builder.fields;
        this.maxResultCount = builder.maxResultCount;
        this.rankPreference = builder.rankPreference;
        this.locationBias = builder.locationBias;
    }

    public static Builder builder(String textQuery, List<Place.Field> fields) {
        return new Builder(textQuery, fields);
    }

    public static final class Builder {
        private final String textQuery;
        private final List<Place.Field> fields;
        private int maxResultCount = 20;
        private RankPreference rankPreference = RankPreference.RELEVANCE;
        private CircularBounds locationBias;

        Builder(String textQuery, List<Place.Field> fields) {
            this.textQuery = textQuery;
            this.fields = fields;
        }

        public Builder setMaxResultCount(int count) {
            this.maxResultCount = count;
            return this;
        }

        public Builder setRankPreference(RankPreference preference) {
            this.rankPreference = preference;
            return this;
        }

        public Builder setLocationBias(CircularBounds bounds) {
            this.locationBias = bounds;
            return this;
        }

        public SearchByTextRequest build() {
            return new SearchByTextRequest(this);
        }
    }
}
