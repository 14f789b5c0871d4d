/*
 * Reports how a download ended: a path on success or an error message.
 */
package com.eltatro.diandeows.listener;

/**
 * 下载结果的监听
 */
public interface DownloadListener2 {
	public void onDownloadSuccess(String path);

	public void onDownloadFailure(String error);
}
