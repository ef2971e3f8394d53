package com.ixvivik.kd;

/**
 * 다운로드 이벤트 발생시 호출받을 리스너
 */
public interface ContentDownloadEventListener
{
	/**
	 * contentId is the ContentDescriptor id. isSuccess is false when the download failed.
	 */
	public abstract void onDownloadEvent(int contentId, boolean isSuccess);
}
