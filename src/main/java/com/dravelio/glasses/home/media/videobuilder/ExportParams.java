/*
 * Immutable value holding a path, a name and an int, with equality defined over all three fields.
 */
package com.dravelio.glasses.home.media.videobuilder;

import java.util.Objects;

public final class ExportParams {

    public final String path;

    public final String name;

    public final int value;

    public ExportParams(String path, String name, int value) {
        this.path = path;
        this.name = name;
        this.value = value;
    }

    /**
     * Paths and names compare with null treated as a value. Two instances with null paths, equal
     * names and equal values are equal, but null against a non-null path is not.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExportParams)) {
            return false;
        }
        ExportParams other = (ExportParams) obj;
        String str = other.path;
        String str2 = this.path;
        if (str2 == null) {
            if (str != null) {
                return false;
            }
        } else if (!str2.equals(str)) {
            return false;
        }
        String str3 = this.name;
        String str4 = other.name;
        if (str3 == null) {
            if (str4 != null) {
                return false;
            }
        } else if (!str3.equals(str4)) {
            return false;
        }
        return this.value == other.value;
    }

    /**
     * Objects.hash over the same three fields gives equal instances equal hash codes, so they
     * behave as HashMap or HashSet keys.
     */
    @Override
    public final int hashCode() {
        Integer valueOf = this.value;
        return Objects.hash(this.path, this.name, valueOf);
    }
}
