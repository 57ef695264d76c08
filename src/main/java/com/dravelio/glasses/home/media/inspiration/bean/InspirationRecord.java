/*
 * Holds a path, title, description and long time, with a shared date-time pattern constant.
 */
package com.dravelio.glasses.home.media.inspiration.bean;

public class InspirationRecord {

    private String path;

    private String title;

    private String desc;

    private long time;

    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
}
