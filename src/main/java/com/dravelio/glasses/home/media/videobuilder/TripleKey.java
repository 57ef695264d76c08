/*
 * Key of three final strings that compares by value, so it can serve as a key in hash maps and
 * sets.
 */
package com.dravelio.glasses.home.media.videobuilder;

import java.util.Objects;

public final class TripleKey {
    public final String first;
    public final String second;
    public final String third;

    public TripleKey(String str, String str2, String str3) {
        this.first = str;
        this.second = str2;
        this.third = str3;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TripleKey)) {
            return false;
        }
        TripleKey tripleKey = (TripleKey) obj;
        // Each component is compared with Objects.equals, so nulls are allowed and two nulls in
        // the same slot match.
        return Objects.equals(this.first, tripleKey.first) && Objects.equals(this.second, tripleKey.second) && Objects.equals(this.third, tripleKey.third);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the same three fields gives equal keys equal hash codes.
        return Objects.hash(this.first, this.second, this.third);
    }
}
