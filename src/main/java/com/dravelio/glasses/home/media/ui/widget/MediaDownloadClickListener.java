/*
 * Holder passed to the layout binding, keeping a reference to the MediaDownloadView that created
 * it.
 */
package com.dravelio.glasses.home.media.ui.widget;

/**
 * 绑定到布局的点击处理对象，持有所属的下载悬浮视图。
 */
public final class MediaDownloadClickListener {

	public final MediaDownloadView mediaDownloadView;

	public MediaDownloadClickListener(MediaDownloadView mediaDownloadView) {
		this.mediaDownloadView = mediaDownloadView;
	}

}
