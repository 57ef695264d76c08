/*
 * Only keeps the GuideOperatingStartFragment given to its constructor, with no behaviour of its
 * own.
 */
package com.dravelio.glasses.users.guide;

public final class GuideOperatingStartHolder {
    public final GuideOperatingStartFragment fragment;

    public GuideOperatingStartHolder(GuideOperatingStartFragment fragment) {
        this.fragment = fragment;
    }
}
