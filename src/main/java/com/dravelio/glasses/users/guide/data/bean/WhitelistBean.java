/*
 * Holds a success flag and a list of strings, as returned by requestWhitelist.
 */
package com.dravelio.glasses.users.guide.data.bean;

import java.util.List;

/**
 * @noinspection unused
 */
public class WhitelistBean {

    private boolean success;
    /**
     * Null when the response omits the list, so callers check before iterating.
     */
    private List<String> data;

    public boolean isSuccess() {
        return success;
    }

    public List<String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "WhitelistBean{" +
                "success=" + success +
                ", data=" + data +
                '}';
    }
}
