/*
 * Holds a banner's title and its background and jump URLs as mutable fields, with a toString that
 * quotes each one.
 */
package app.feature;

import text.StringUtils;

public final class BannerInfo {
    public String bgUrl;
    public String jumpUrl;
    public String title;

    @Override
    public final String toString() {
        return StringUtils.appendWithSuffix(new StringBuilder("BannerInfo{title='").append(this.title).append("', bgUrl='").append(this.bgUrl).append("', jumpUrl='"), this.jumpUrl, "'}");
    }
}
