/*
 * Wraps the cosplay-list response; getData returns its item list with a raw List type.
 */
package com.dravelio.glasses.home.ai.data.bean;

import java.util.List;

public class CosplayInfo {
    private List<CosplayItemBean> data;

    public final List getData() {
        return data;
    }
}
