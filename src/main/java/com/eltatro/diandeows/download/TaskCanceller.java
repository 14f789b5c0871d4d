/*
 * Lets a failing DownloadThread cancel its whole DownloadTask, with interruption, through
 * Cancellable.
 */
package com.eltatro.diandeows.download;

final class TaskCanceller implements Cancellable {
	final DownloadTask task;
	TaskCanceller(DownloadTask task) {
		this.task = task;
	}
	@Override
	public void cancel() {
		task.cancel(true);
	}
	
}
