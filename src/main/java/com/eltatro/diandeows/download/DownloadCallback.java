package com.eltatro.diandeows.download;

/**
 * 下载的回调接口
 */
public interface DownloadCallback {
    /**
     * 任务完成
     */
    public void onTaskFinished(DownloadTask task);

    /**
     * 任务发生错误
     */
	public void onError(String message);
}
