package com.dravelio.glasses.home.media.inspiration.bean;

import androidx.lifecycle.a0_2;

/**
 * Entry fields, including time and imageUrl, are held as plain strings.
 */
public class InspirationItemInfo extends a0_2 {

    public String taskId;
    public String title;
    public String content;
    public String time;
    public String imageUrl;

}
