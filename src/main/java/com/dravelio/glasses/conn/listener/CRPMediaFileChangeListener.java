package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;

public interface CRPMediaFileChangeListener {

    /**
     * Reports a media file the glasses have just created.
     */
    void onNewMediaFileChanged(CRPMediaFileInfo mediaFileInfo);
}
