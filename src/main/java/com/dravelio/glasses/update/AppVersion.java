package com.dravelio.glasses.update;

import com.dravelio.base.netwrok.BaseResponse;

/**
 * The app update check's reply; its data is the offered version.
 */
public class AppVersion extends BaseResponse<com.dravelio.base.bean.AppVersion> {
}
