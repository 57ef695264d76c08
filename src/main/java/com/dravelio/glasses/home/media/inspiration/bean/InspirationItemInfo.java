/*
 * Plain holder of one list entry's task id, title, content, time text and image URL, all as public
 * strings.
 */
package com.dravelio.glasses.home.media.inspiration.bean;

import androidx.lifecycle.ViewModel;

public class InspirationItemInfo extends ViewModel {

    public String taskId;
    public String title;
    public String content;
    public String time;
    public String imageUrl;

}
